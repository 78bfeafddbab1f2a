/*
 * Flips between child views using the marquee in and out animations loaded in the constructor,
 * whose duration can be set from layout XML. The constructor also resolves a text size, a text
 * color and four paddings from layout attributes into fields. removeAllViews strips each child's
 * animation before the real removal.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.lornedex.yanglao.publics.R;

public class RollTextView extends ViewFlipper {
    /**
     * Indexes 0 and 1 in the first TypedArray follow the order of this array: text size first,
     * then text color.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor
    };
    private OnItemClickListener itemClickListener;
    private ViewGroup.LayoutParams lp;

    private int textSize = 14;
    private int textColor = 0xFF595959;

    private int paddingTop;
    private int paddingBottom;
    private int paddingRight;
    private int paddingLeft;

    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //默认字体大小14sp
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics());

        // The 14sp default is already in pixels at this point, so getDimensionPixelSize falls back
        // to a pixel value; with a scaled density of 2 that is 28px.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(1, textColor);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.RollTextView);
        int duration = a.getInteger(0, 0);
        // Index 1 sets all four paddings at once, and indexes 2 to 5 then override top, bottom,
        // left and right one by one, each falling back to the shared value. For example, a shared
        // 8px with only index 4 set to 16px gives left 16px and the other sides 8px.
        paddingTop = paddingRight = paddingBottom = paddingLeft = a.getDimensionPixelSize(1, 0);
        paddingLeft = a.getDimensionPixelSize(4, paddingLeft);
        paddingRight = a.getDimensionPixelSize(5, paddingRight);
        paddingBottom = a.getDimensionPixelSize(3, paddingBottom);
        paddingTop = a.getDimensionPixelSize(2, paddingTop);
        a.recycle();
        Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_in);
        Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_out);

        // A duration of 0 or less, which is also the default when the attribute is absent, keeps
        // the durations defined in the animation resources.
        if (duration > 0) {
            inAnim.setDuration(duration);
            outAnim.setDuration(duration);
        }

        setInAnimation(inAnim);
        setOutAnimation(outAnim);
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void removeAllViews() {
        // Each child's running animation is cleared and the child hidden before the real removal,
        // so no child is still mid-flip when it leaves the flipper.
        for (int i = 0, c = getChildCount(); i < c; i++) {
            View v = getChildAt(i);
            v.clearAnimation();
            v.setVisibility(GONE);
        }
        super.removeAllViews();
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

    }
}
