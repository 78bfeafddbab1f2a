/*
 * EditText that shows a clear icon as its right compound drawable while it holds text, and empties
 * the field when a touch is released over that icon. A text watcher added in init shows or hides
 * the icon after each change. onTouchEvent tests whether the release falls within the icon's
 * horizontal span, then passes the event on to normal EditText handling.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.SimpleTextWatcher;

/**
 * 可清除的EditText,右边显示清除按钮
 */

public class DeletableEditText extends AppCompatEditText {
    public DeletableEditText(Context context) {
        super(context);
        init(context, null);
    }

    public DeletableEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public DeletableEditText(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        init(context, attributeSet);
    }

    private Drawable clearDrawable;

    private void init(Context context, AttributeSet attributeSet) {
        // The TypedArray is recycled in finally, so it is released even if reading from it throws.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.Crossed, 0, 0);
        try {
            typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }

        clearDrawable = getResources().getDrawable(R.drawable.ic_delete_edit);
        // setCompoundDrawables draws each drawable with the bounds it already has. The intrinsic
        // size must be set here, or the icon would have empty bounds and not appear.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

                //当文本改变后如果editText长度大于0，显示清除按钮，反之隐藏
                updateClearIcon(editable.length() > 0);
            }
        });
    }

    private void updateClearIcon(boolean visible) {
        if (visible) {
            setDrawableRight(clearDrawable);
        } else {
            setDrawableRight(null);
        }
    }

    private void setDrawableRight(Drawable drawable) {
        // Replaces all four compound drawables at once. Any left, top or bottom drawable set from
        // XML is cleared the first time the text changes.
        setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable, so taps are tested only while the
        // clear icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon area runs from the width minus the total right padding (padding, icon and
            // drawable padding) to the width minus the plain right padding. For example, width
            // 300, total right padding 60 and padding 10 accept x between 240 and 290.
            boolean isInnerWidth = (event.getX() > getWidth() - getTotalPaddingRight()) && (event.getX() < getWidth() - getPaddingRight());

            if (isInnerWidth) {
                //清空editText中的所有内容
                setText("");
            }
        }
        // The event still reaches AppCompatEditText after clearing, so focus and cursor handling
        // run as usual.
        return super.onTouchEvent(event);
    }
}
