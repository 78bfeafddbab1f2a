/*
 * Draws a round gauge: a filled disc, a fill colour rising from the bottom to a level set by a
 * percentage, a ring at the edge, a caption in the centre and the percentage beneath it. Colours,
 * ring width, text sizes, caption and starting percentage come from styled attributes in the
 * constructor. setProgress caps the value at 100 and requests a redraw, and SavedState carries the
 * value across instance-state saving. Each draw recomputes the fill height from progress and masks
 * the square fill into the circle before the ring and text are drawn on top.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.lornedex.yanglao.publics.R;

public class HealthCircleProgressView extends View {
    private Path wavePath = new Path();
    private Paint paint = new Paint();
    /**
     * Top of the fill above the ring inset, recomputed from progress on every draw.
     */
    private int waterLevel;

    private String centerText;
    private int ringColor;
    private int fillColor;
    private int backgroundColor;
    /**
     * Percentage of the inner height that is filled. setProgress caps it at 100 but does not bound
     * it below.
     */
    private float progress;

    private int ringWidth;
    private int centerTextSize;
    private int subTextSize;

    private final int defaultFillColor = 0xffffffff;
    private final int defaultRingColor = Color.GRAY;
    private final int defaultTextColor = 0xffffffff;
    /**
     * Used when the attribute for the starting percentage is absent.
     */
    private final int defaultProgress = 80;


    public HealthCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.healthCircleProgressViewStyle);
    }

    public HealthCircleProgressView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position in the styleable, so each index here must match the
        // order in which the styleable declares its attributes. The array is recycled only after
        // every value has been copied out.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.HealthCircleProgressView, defStyle, 0);
        ringWidth = a.getDimensionPixelSize(4, 0);
        fillColor = a.getColor(2, defaultFillColor);
        ringColor = a.getColor(3, defaultRingColor);
        progress = a.getInt(1,
                defaultProgress);
        centerText = a.getString(6);
        backgroundColor = a.getColor(0, defaultFillColor);

        centerTextSize = a.getDimensionPixelSize(7, 0);
        subTextSize = a.getDimensionPixelSize(5, 0);
        a.recycle();

        // Passing the attribute value through setProgress applies the same cap of 100 as later
        // calls do.
        setProgress(progress);
        initPaint();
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

    /**
     * The shared paint is used only for the rising fill.
     */
    private void initPaint() {
        paint.setColor(fillColor);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(backgroundColor);
        // The disc is centred in the view and its radius is half the width, so the circle's size
        // follows the width even when the height differs.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1,
                getWidth() >> 1, paintBackground);

        // Example: height 200, ringWidth 10 and progress 80 give (200 - 20) * 0.2 = 36. The fill
        // then spans from y = 46 down to y = 190, the inner edge above the ring.
        waterLevel = (int) ((getHeight() - ringWidth * 2) * (1 - progress / 100.0f));
        wavePath.reset();
        wavePath.moveTo(0, getHeight() - ringWidth);
        wavePath.lineTo(getRight(), getHeight() - ringWidth);
        wavePath.lineTo(getRight(), waterLevel + ringWidth);
        wavePath.lineTo(0, waterLevel + ringWidth);
        canvas.drawPath(wavePath, paint);

        Paint paintFilter = new Paint();
        paintFilter.setColor(0xFFFFFFFF);
        paintFilter.setAntiAlias(true);
        canvas.save();

        Path clipPath = new Path();
        clipPath.reset();
        // Under the even-odd rule only the area covered by exactly one of the two shapes is
        // painted, which is the part of the rectangle outside the oval. Painting that part white
        // hides the square corners of the fill, so the fill shows only inside the circle.
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        paintFilter.setStyle(Paint.Style.FILL);

        RectF rect = new RectF();
        rect.set(0, ringWidth, getWidth(), getHeight() - ringWidth);
        clipPath.addOval(rect, Path.Direction.CCW);

        rect.set(0, 0, getWidth(), getBottom());
        clipPath.addRoundRect(rect, 0, 0, Path.Direction.CW);
        canvas.drawPath(clipPath, paintFilter);
        canvas.restore();

        Paint paintRing = new Paint();
        paintRing.setAntiAlias(true);
        paintRing.setColor(ringColor);
        paintRing.setStrokeWidth(ringWidth);
        paintRing.setStyle(Paint.Style.STROKE);
        // A stroke straddles its path, so shrinking the radius by half the ring width keeps the
        // ring's outer edge on the edge of the disc.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1,
                (getWidth() >> 1) - ringWidth / 2.0f, paintRing);

        Paint paintText = new Paint();
        paintText.setColor(0xFFFFFFFF);
        paintText.setAntiAlias(true);
        paintText.setTextSize(centerTextSize);
        paintText.setTextAlign(Paint.Align.CENTER);
        // drawText requires a non-null string; without the centre text attribute nothing is drawn.
        canvas.drawText(centerText == null ? "" : centerText, getWidth() >> 1,
                getHeight() >> 1, paintText);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(0xFFFFFFFF);
        paintText.setTextSize(subTextSize);
        paintText.setTextAlign(Paint.Align.CENTER);
        // Concatenating a float gives a decimal, so 80 shows as "80.0%". The baseline sits one
        // sixth of the view height below the centre.
        canvas.drawText(progress + "%", getWidth() >> 1,
                (getHeight() >> 1) + (getHeight() / 6), paintText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, true),
                measureSize(heightMeasureSpec, false));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restoring goes through setProgress, so the cap and the redraw also apply to the saved
        // value.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.progress = this.progress;
        return savedState;
    }

    public void setProgress(float progress) {
        // Only values above 100 are capped. Zero and negative values are stored as given.
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    /**
     * Carries the progress value across instance-state saving, alongside the base view state.
     */
    private static class SavedState extends BaseSavedState {
        float progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the float after the parent's data, in the same order that writeToParcel writes
            // it.
            this.progress = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(this.progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
