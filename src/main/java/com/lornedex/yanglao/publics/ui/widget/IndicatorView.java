/*
 * Row of page-indicator dots inflated into a LinearLayout, with selectedPosition tracking the
 * selected dot. The initial dot count and the dot layout come from XML attributes. updateIndicator
 * rebuilds the row when the item count changes. setSelect moves the selection and does nothing
 * when asked for the position it already holds.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lornedex.yanglao.publics.R;

public class IndicatorView extends FrameLayout {

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.indicator_view, this);
        indicatorLayout = (LinearLayout) findViewById(R.id.layout);

        // Index 0 is the dot count, defaulting to 0. Index 1 is the dot layout, defaulting to
        // home_ad_point, and it is kept in pointLayoutId for later rebuilds.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        int indicatorNumber = typedArray.getInt(0, 0);
        pointLayoutId = typedArray.getResourceId(1, R.layout.home_ad_point);
        typedArray.recycle();

        for (int i = 0; i < indicatorNumber; ++i) {
            inflate(context, pointLayoutId, indicatorLayout);
        }

        // Selects the first dot directly without setting selectedPosition, which stays -1, so a
        // later setSelect(0) still runs and marks it again.
        if (indicatorNumber > 0) {
            indicatorLayout.getChildAt(0).setSelected(true);
        }
    }

    public void updateIndicator(int itemSize, int position) {
        // A position at or beyond a non-zero itemSize is ignored, and so is a negative size.
        if (itemSize < 0 || itemSize > 0 && itemSize <= position) return;

        // An item count of zero removes every dot and resets the selection.
        if (itemSize == 0) {
            selectedPosition = -1;
            indicatorLayout.removeAllViews();
            return;
        }

        // Dots are rebuilt only when the count differs. Going from 3 to 5 items clears the row,
        // inflates 5 fresh dots and resets selectedPosition, so setSelect marks the new dot.
        if (indicatorLayout.getChildCount() != itemSize) {
            selectedPosition = -1;
            indicatorLayout.removeAllViews();
            for (int i = 0; i < itemSize; ++i) {
                inflate(getContext(), pointLayoutId, indicatorLayout);
            }
        }
        setSelect(position);
    }

    /**
     * Skips repeated positions and positions at or past the dot count. Otherwise it unselects the
     * previous dot if that dot is still in range, then selects the new one.
     */
    public void setSelect(int position) {
        if (position == selectedPosition) {
            return;
        }
        int indicatorNumber = indicatorLayout.getChildCount();
        if (position < indicatorNumber) {
            if (selectedPosition >= 0 && selectedPosition < indicatorNumber) {
                indicatorLayout.getChildAt(selectedPosition).setSelected(false);
            }
            indicatorLayout.getChildAt(position).setSelected(true);
            selectedPosition = position;
        }
    }

    private LinearLayout indicatorLayout;
    private int pointLayoutId;
    private int selectedPosition = -1;
}
