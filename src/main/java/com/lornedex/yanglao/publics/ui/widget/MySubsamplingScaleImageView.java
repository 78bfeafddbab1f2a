/*
 * SubsamplingScaleImageView subclass that decides per event, by whether getState() returns null,
 * who handles touches. While the state is null, touches go to a GestureDetector that turns single
 * taps into performClick. Once a state exists, dispatch is left to the library view.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * 图片尚未加载时由手势检测器处理触摸事件，单击时触发 performClick
 */

public class MySubsamplingScaleImageView extends SubsamplingScaleImageView {
    private GestureDetector gestureDetector;

    public MySubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public MySubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        setGestureDetector(context);
    }

    private void setGestureDetector(Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true consumes every event, including ACTION_DOWN, so the detector receives the
        // whole gesture and none of it reaches the base class.
        if (getState() == null) {
            this.gestureDetector.onTouchEvent(event);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
}
