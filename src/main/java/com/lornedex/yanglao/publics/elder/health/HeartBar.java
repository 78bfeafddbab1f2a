/*
 * Draws a horizontal heart-rate scale made of three parts: five coloured bands labelled in Chinese
 * from too slow to too fast, a triangular pointer under the bands placed by the progress value,
 * and the boundary values 50, 60, 100 and 120 beneath. The constructor sizes each band from the
 * screen width and reads the text size and three colours from attributes. onDraw paints a white
 * background and then the bands, the pointer and the labels in that order, so later parts are
 * drawn over earlier ones. setProgress stores a new reading and requests a redraw.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.ViewUtil;

public class HeartBar extends View {

    private Paint fillPaint, pointerPaint;
    private TextPaint textPaint;
    /**
     * The heart-rate reading that positions the pointer. drawPointer maps the range 0 to 170 onto
     * the bands.
     */
    private float progress;
    private int smallPadding;
    private int arrowSize;
    private int extremeColor;
    private int mildColor;
    private int normalColor;
    private int textSize;
    private int barHeight;
    private float segmentWidth;
    private Path pointerPath;

    public HeartBar(Context context) {
        super(context);
    }

    public HeartBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Six segment widths share the screen width less 40dp: the normal band takes two and each
        // of the other four bands takes one. The division is on ints, so the width is truncated
        // before it becomes a float. For example, a 1080 px screen where 40dp is 120 px gives 160
        // px per segment.
        segmentWidth = (ViewUtil.getScreenWidth(getContext()) - ViewUtil.dp2px(getContext(), 40)) / 6;


        // Attributes are read by position in the styleable, so these indices must follow its
        // declared order. A missing colour defaults to 0, which is fully transparent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeartBar);
        progress = a.getFloat(1, 0);
        textSize = a.getDimensionPixelSize(0, 0);
        extremeColor = a.getColor(3, 0);
        mildColor = a.getColor(4, 0);
        normalColor = a.getColor(2, 0);
        a.recycle();

        smallPadding = ViewUtil.dp2px(getContext(), 5);
        arrowSize = ViewUtil.dp2px(getContext(), 16);
        // Leaves smallPadding of space above and below the text inside each band.
        barHeight = textSize + smallPadding * 2;
    }

    //画色条区
    private void drawBars(Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStyle(Paint.Style.FILL);
        // Bands start arrowSize from the left edge, so a pointer at the first band's left edge,
        // whose base reaches half of arrowSize to its left, still fits inside the view.
        float left = arrowSize, right;
        fillPaint.setColor(extremeColor);
        right = left + segmentWidth;
        canvas.drawRect(left, 0, right, barHeight, fillPaint);
        // Each label is centred in its band, with its baseline smallPadding above the band's
        // bottom.
        canvas.drawText("过慢",
                left + (right - left) / 2,
                barHeight - smallPadding,
                textPaint);
        fillPaint.setColor(mildColor);
        // Bands are separated by 2dp gaps. drawPointer and drawScaleLabels repeat the same gap
        // arithmetic, so a change here must be made there too.
        left = right + ViewUtil.dp2px(getContext(), 2);
        right = left + segmentWidth;
        canvas.drawRect(left, 0, right, barHeight, fillPaint);
        canvas.drawText("稍慢",
                left + (right - left) / 2,
                barHeight - smallPadding,
                textPaint);

        fillPaint.setColor(normalColor);
        left = right + ViewUtil.dp2px(getContext(), 2);
        // The normal band is two segments wide, matching the 60 to 100 range that drawPointer
        // spreads across it.
        right = left + segmentWidth * 2;
        canvas.drawRect(left, 0, right, barHeight, fillPaint);
        canvas.drawText("正常",
                left + (right - left) / 2,
                barHeight - smallPadding,
                textPaint);

        fillPaint.setColor(mildColor);
        left = right + ViewUtil.dp2px(getContext(), 2);
        right = left + segmentWidth;
        canvas.drawRect(left, 0, right, barHeight, fillPaint);
        canvas.drawText("稍快",
                left + (right - left) / 2,
                barHeight - smallPadding,
                textPaint);

        fillPaint.setColor(extremeColor);
        left = right + ViewUtil.dp2px(getContext(), 2);
        right = left + segmentWidth;
        canvas.drawRect(left, 0, right, barHeight, fillPaint);
        canvas.drawText("过快",
                left + (right - left) / 2,
                barHeight - smallPadding,
                textPaint);
    }

    /**
     * The pointer is an upward triangle whose apex sits 2dp below the bands. Its base corners lie
     * half of arrowSize either side of the apex and (arrowSize / 2) * tan 60° below it, which
     * makes all three sides equal. All three x coordinates are then shifted by the same distance.
     */
    private void drawPointer(Canvas canvas) {
        float x = arrowSize;
        float y = barHeight + ViewUtil.dp2px(getContext(), 2);
        float xLeft = arrowSize + (arrowSize / 2);
        float yLeft = (float) (arrowSize / 2 * Math.tan(Math.PI / 3) + barHeight + ViewUtil.dp2px(getContext(), 2));
        float xRight = arrowSize / 2;
        float yRight = (float) (arrowSize / 2 * Math.tan(Math.PI / 3) + barHeight + ViewUtil.dp2px(getContext(), 2));//tan60

        float distance = 0;
        // Each range maps linearly across its own band, skipping the gaps before it: 0 to 50 onto
        // the first band, 50 to 60 onto the second, 60 to 100 onto the double-width third, 100 to
        // 120 onto the fourth and 120 to 170 onto the fifth. Anything above 170 is pinned to the
        // right end. A reading of 0 or below leaves distance at 0 and keeps the paint's previous
        // colour.
        if (progress > 0 && progress <= 50) {
            distance = progress / 50 * segmentWidth;
            pointerPaint.setColor(extremeColor);
        } else if (progress > 50 && progress <= 60) {
            distance = segmentWidth + ViewUtil.dp2px(getContext(), 2) + (progress - 50) / 10 * segmentWidth;
            pointerPaint.setColor(mildColor);
        } else if (progress > 60 && progress <= 100) {
            // Example with 160 px segments and 6 px gaps: progress 80 gives 2 * 166 + (20 / 40) *
            // 320 = 492. That places the apex 492 px right of the first band's left edge, in the
            // middle of the normal band.
            distance = 2 * (segmentWidth + ViewUtil.dp2px(getContext(), 2)) + (progress - 60) / 40 * 2 * segmentWidth;
            pointerPaint.setColor(normalColor);
        } else if (progress > 100 && progress <= 120) {
            distance = 4 * segmentWidth + ViewUtil.dp2px(getContext(), 2) * 3 + (progress - 100) / 20 * segmentWidth;
            pointerPaint.setColor(mildColor);
        } else if (progress > 120 && progress <= 170) {
            distance = 5 * segmentWidth + ViewUtil.dp2px(getContext(), 2) * 4 + (progress - 120) / 50 * segmentWidth;
            pointerPaint.setColor(extremeColor);
        } else if (progress > 170) {
            distance = 6 * segmentWidth + ViewUtil.dp2px(getContext(), 2) * 4;
            pointerPaint.setColor(extremeColor);
        }

        //按照进度移动
        x += distance;
        xLeft += distance;
        xRight += distance;


        // The path is created once and reset on each draw, so it only ever holds the current
        // triangle.
        if (pointerPath == null) {
            pointerPath = new Path();
        }
        pointerPath.reset();
        pointerPath.moveTo(x, y);
        pointerPath.lineTo(xLeft, yLeft);
        pointerPath.lineTo(xRight, yRight);
        pointerPath.close();

        canvas.drawPath(pointerPath, pointerPaint);
    }

    //画度数标注
    private void drawScaleLabels(Canvas canvas) {
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.font_black_4c4c4c));
        // Each label is centred on the gap between two bands. The first sits one segment plus half
        // a gap in, and each later label steps by the next band's width plus one full gap.
        float offetX = segmentWidth + ViewUtil.dp2px(getContext(), 1) + arrowSize;
        // The baseline sits one text height below the bands, in the same strip as the pointer.
        float offetY = barHeight + textSize;

        canvas.drawText("50", offetX, offetY, textPaint);
        offetX += segmentWidth + ViewUtil.dp2px(getContext(), 2);
        canvas.drawText("60", offetX, offetY, textPaint);
        offetX += 2 * segmentWidth + ViewUtil.dp2px(getContext(), 2);
        canvas.drawText("100", offetX, offetY, textPaint);
        offetX += segmentWidth + ViewUtil.dp2px(getContext(), 2);
        canvas.drawText("120", offetX, offetY, textPaint);
    }

    /**
     * EXACTLY uses the parent's size, AT_MOST uses the smaller of the desired and the allowed
     * size, and UNSPECIFIED uses the desired size.
     */
    public int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }

        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画背景
        canvas.drawColor(Color.WHITE);

        //画各个颜色条
        drawBars(canvas);

        //画指针
        drawPointer(canvas);

        //画度数标注
        drawScaleLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = ViewUtil.getScreenWidth(getContext());
        // Below the bands this leaves arrowSize plus 22dp of room for the pointer and the labels.
        int desiredHeight = barHeight + ViewUtil.dp2px(getContext(), 22) + arrowSize;

        int width = measureSize(desiredWidth, widthMeasureSpec);
        int height = measureSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Any value is accepted. drawPointer keeps the pointer between the two ends of the scale.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
