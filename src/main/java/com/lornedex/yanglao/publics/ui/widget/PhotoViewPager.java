/*
 * ViewPager whose paging can be locked. While locked, it neither intercepts nor handles touches,
 * so both methods return false and events are left to child views and parents. While unlocked, it
 * defers to ViewPager, and an IllegalArgumentException during interception is caught and treated
 * as no interception.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 用于包含PhotoView的ViewPager
 */
public class PhotoViewPager extends ViewPager {
    private boolean locked = false;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = false;
        if (!locked) {
            try {
                isIntercepted = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // 可能出现 java.lang.IllegalArgumentException: pointerIndex out of range
                e.printStackTrace();
            }
        }
        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isTouched = false;
        if (!locked) {
            // Returning false while locked means the pager does not consume the event, so it is
            // passed back up to the parent.
            isTouched = super.onTouchEvent(ev);
        }
        return isTouched;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
