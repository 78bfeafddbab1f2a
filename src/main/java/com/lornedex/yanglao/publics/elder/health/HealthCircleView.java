/*
 * Draws a fixed round badge: a filled disc, a ring at its edge, a centre caption and a subtitle
 * below it, with all text in white. Colours, stroke width, text sizes and both strings come from
 * styled attributes read once in the constructor. setSubTitle replaces the subtitle for later
 * draws. There is no fill level and no saved state.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lornedex.yanglao.publics.R;

public class HealthCircleView extends View {

    private String centerText;
    private String subTitle;
    private int ringColor;
    private int backgroundColor;

    private int strokeWidth;
    private int centerTextSize;
    private int subTextSize;


    public HealthCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.healthCircleProgressViewStyle);
    }

    public HealthCircleView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        // It uses the same default style attribute as the progress gauge but reads its own
        // styleable by position. Each index must therefore match that styleable's declared order.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HealthCircleView, defStyle, 0);
        strokeWidth = a.getDimensionPixelSize(2, 0);
        centerText = a.getString(5);
        subTitle = a.getString(3);
        centerTextSize = a.getDimensionPixelSize(6, 0);
        subTextSize = a.getDimensionPixelSize(4, 0);

        // Both colours default to opaque white when they are not set.
        ringColor = a.getColor(1, 0xFFFFFFFF);
        backgroundColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();

    }

    /**
     * Returns the parent's size for EXACTLY. For UNSPECIFIED it returns the suggested minimum plus
     * the padding on that axis.
     */
    private int measureSize(int measureSpecSize, boolean isWidth) {
        int measureMode = MeasureSpec.getMode(measureSpecSize);
        int measureSize = MeasureSpec.getSize(measureSpecSize);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        int suggestSize = (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()) + padding;

        int result;
        if (measureMode == MeasureSpec.EXACTLY) {
            result = measureSize;
        } else if (measureMode == MeasureSpec.AT_MOST) {
            result = suggestSize;
            if (isWidth) {
                result = Math.max(result, measureSize);
            } else {
                result = Math.min(result, measureSize);
            }
        } else {
            result = suggestSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(backgroundColor);
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1,
                getWidth() >> 1, paintBackground);

        Paint paintRing = new Paint();
        paintRing.setAntiAlias(true);
        paintRing.setColor(ringColor);
        paintRing.setStrokeWidth(strokeWidth);
        paintRing.setStyle(Paint.Style.STROKE);
        // The radius is inset by half the stroke so the ring's outer edge meets the disc edge,
        // because a stroke is centred on its path.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1,
                (getWidth() >> 1) - strokeWidth / 2.0f, paintRing);

        Paint paintText = new Paint();
        paintText.setColor(0xFFFFFFFF);
        paintText.setAntiAlias(true);
        paintText.setTextSize(centerTextSize);
        paintText.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerText, getWidth() >> 1,
                getHeight() >> 1, paintText);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(0xFFFFFFFF);
        paintText.setTextSize(subTextSize);
        paintText.setTextAlign(Paint.Align.CENTER);
        // The subtitle baseline sits one sixth of the view height below the centre line, for
        // example 30 px lower in a view 180 px tall.
        canvas.drawText(subTitle, getWidth() >> 1,
                (getHeight() >> 1) + (getHeight() / 6), paintText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, true),
                measureSize(heightMeasureSpec, false));
    }

    /**
     * The new subtitle is stored for the next draw; this method does not request one itself.
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
