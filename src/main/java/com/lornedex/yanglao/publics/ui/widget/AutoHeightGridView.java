/*
 * GridView that measures a wrap_content height against a very large AT_MOST limit, so the grid
 * sizes itself to all of its rows. Any other layout height passes the incoming measure spec
 * through unchanged.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class AutoHeightGridView extends GridView {

    public AutoHeightGridView(Context context) {
        super(context);
    }

    public AutoHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoHeightGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewHeight = heightMeasureSpec;

        // Layout params can be null before the view is added to a parent, hence the null check.
        // Integer.MAX_VALUE >> 1 is 2^30 - 1, the largest size that fits in a MeasureSpec's 30
        // size bits beside its 2 mode bits.
        if (getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // With "wrap_content", measure with a large AT_MOST height so all rows are shown
            viewHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, viewHeight);
    }
}
