/*
 * Plays a two-second fly-away effect on a view: it starts centered over a target view, then drifts
 * sideways and upward while fading, spinning and growing. The ValueAnimator produces FlyFrame
 * values, and the update listener copies each frame's position and progress onto flyingView.
 */
package com.lornedex.yanglao.publics.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class FlyToViewAnimator {
    public static void animateFlyTo(final View flyingView, View targetView) {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(2000);

        // Centers flyingView over targetView using parent-relative bounds; the int arithmetic
        // truncates, e.g. left 10 and right 111 give 121 / 2 = 60.
        final float endX = (targetView.getLeft() + targetView.getRight()) / 2 - flyingView.getWidth() / 2;
        final float endY = (targetView.getTop() + targetView.getBottom()) / 2 - flyingView.getHeight() / 2;

        // Start and end frames are identical because the evaluator builds each frame from the
        // start point and fraction alone.
        animator.setObjectValues(new FlyFrame(endX, endY, 0f), new FlyFrame(endX, endY, 0f));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return evaluateFrame(fraction, (FlyFrame) startValue, (FlyFrame) endValue);
            }

            public FlyFrame evaluateFrame(float fraction, FlyFrame start, FlyFrame end) {
                PointF startPoint = start.point;
                PointF endPoint = new PointF();
                // With the decelerated fraction f, x moves 33·(3f)² and y moves −200·3f; at f = 1
                // that is 297 px right and 600 px up.
                endPoint.x = startPoint.x + 33 * (fraction * 3) * (fraction * 3);
                endPoint.y = startPoint.y + -200 * (fraction * 3);
                return new FlyFrame(endPoint, fraction);
            }
        });
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FlyFrame f = (FlyFrame) animation.getAnimatedValue();
                // 动画：移动
                PointF next = f.point;
                flyingView.setX(next.x);
                flyingView.setY(next.y);

                // 动画：淡出透明
                float progress = f.progress;
                // Alpha hits 0 at progress 0.5 and is clamped there, while rotation rises to 60
                // degrees and scale from 1 to 3 over the whole run.
                double alpha = 1f - progress * 2;
                if (alpha < 0) {
                    alpha = 0;
                }
                flyingView.setAlpha((float) alpha);
                // 动画：伴随旋转
                float rotation = progress * 60;
                flyingView.setRotation(rotation);
                // 动画：放大缩小
                float scale = progress * 2 + 1;
                flyingView.setScaleX(scale);
                flyingView.setScaleY(scale);
            }
        });
    }

    /**
     * One animation value: a position plus the interpolated fraction it was computed for.
     */
    private static class FlyFrame {
        public PointF point;
        public Float progress;

        public FlyFrame(float x, float y, float progress) {
            this(new PointF(x, y), progress);
        }

        public FlyFrame(PointF point, float progress) {
            this.point = point;
            this.progress = progress;
        }
    }
}
