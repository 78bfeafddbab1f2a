/*
 * Animates a view's height open or shut by writing a new layout height on every animator frame.
 * expand and expandInstantly first make the view visible and measure it against the screen width
 * to find its natural height, then drive the height from 0 up to that value, either over the
 * animator's run or in one step. collapse drives the current laid-out height down to 0. Every
 * method needs the view to already have layout params, since each frame writes into them.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.lornedex.yanglao.publics.util.ViewUtil;

public class ExpandAnimationHelper {

    public static void expand(final View v) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(ViewUtil.getScreenWidth(v.getContext()), View.MeasureSpec.AT_MOST);
        // Half of Integer.MAX_VALUE still fits in the size bits that a MeasureSpec packs beside
        // its mode, so this AT_MOST spec leaves the height effectively unbounded and the measured
        // height is the content's natural height.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
        v.measure(widthSpec, heightSpec);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, v.getMeasuredHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = height;
                v.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    public static void expandInstantly(final View v) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(ViewUtil.getScreenWidth(v.getContext()), View.MeasureSpec.AT_MOST);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
        v.measure(widthSpec, heightSpec);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, v.getMeasuredHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = height;
                v.setLayoutParams(layoutParams);
            }
        });
        // Calling end() on an animator that was never started jumps to the final value, so the
        // listener sets the full measured height at once.
        valueAnimator.end();
    }

    public static void collapse(final View v) {
        final int initialHeight = v.getHeight();
        // A height of zero or less means the view is not laid out or is already shut, so there is
        // nothing to animate; visibility is left as it is.
        if (initialHeight <= 0) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = height;
                v.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }
}
