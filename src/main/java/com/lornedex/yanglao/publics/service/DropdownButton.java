/*
 * A horizontal layout that inflates a label-and-icon layout into itself and, when XML attributes
 * are given, applies an optional text size, text colour and icon from the DropdownButton
 * styleable; setText changes the label afterwards.
 */
package com.lornedex.yanglao.publics.service;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;

public class DropdownButton extends LinearLayout {

    private TextView textView;
    private ImageView iconView;

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so the child views are always found; with null
     * attrs the layout's own text and icon styling is left untouched.
     */
    public DropdownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.dropdown_tab_button, this);
        textView = (TextView) findViewById(R.id.textView);
        iconView = (ImageView) findViewById(R.id.imageView);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.DropdownButton);
            // attribute indices within the DropdownButton styleable
            int textSize = array.getDimensionPixelSize(2, 0);
            ColorStateList textColor = array.getColorStateList(1);
            Drawable drawable = array.getDrawable(0);
            // A missing or zero size keeps the layout's size; the value is already in pixels, so
            // it is applied with COMPLEX_UNIT_PX and not rescaled.
            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            }
            // The TypedArray is recycled only after all three values have been read from it.
            array.recycle();
        }
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

}
