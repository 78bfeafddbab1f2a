/*
 * FrameLayout wrapping an EditText from password_edit_text, plus an optional ImageView that
 * switches between masked and plain text. init inflates the layout, applies the hint and, unless
 * the toggle attribute is false, shows and wires the toggle. togglePasswordVisibility flips
 * passwordVisible and swaps both the icon and the transformation method. getText, setText and
 * setOnFocusChangeListener forward to the inner EditText, so callers can treat the wrapper as the
 * field.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lornedex.yanglao.publics.R;

/**
 * Password EditText(可显示/隐藏密码)
 */

public class PasswordEditText extends FrameLayout {

    public PasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public PasswordEditText(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        init(context, attributeSet);
    }

    private boolean passwordVisible = false;

    /**
     * After each switch the cursor is placed at the end of the text, so typing continues from
     * there whichever transformation is applied.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            toggleView.setImageResource(R.drawable.ic_password_show);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            toggleView.setImageResource(R.drawable.ic_password_normal);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(editText.length());
    }

    private void init(Context context, AttributeSet attributeSet) {
        inflate(context, R.layout.password_edit_text, this);

        editText = (EditText) findViewById(R.id.editText);

        // Attribute 0 is the hint, treated as empty when absent, and attribute 1 enables the
        // toggle, defaulting to true. Recycling in finally releases the array even if setup
        // throws.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.PasswordEditText, 0, 0);
        try {
            String hint = typedArray.getString(0);
            if (hint == null) hint = "";
            editText.setHint(hint);

            boolean toggleVisibility = typedArray.getBoolean(1, true);
            // toggleView is assigned only when the toggle is enabled, and togglePasswordVisibility
            // is reached only through that view's click.
            if (toggleVisibility) {
                toggleView = (ImageView) findViewById(R.id.imageView);
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePasswordVisibility();
                    }
                });
                toggleView.setImageResource(R.drawable.ic_password_normal);
            }
        } finally {
            typedArray.recycle();
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public String getTextString() {
        return editText.getText().toString();
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        // The listener goes on the inner EditText, where focus actually lands. The wrapper is
        // passed as the view, so callers see this PasswordEditText rather than its child.
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.onFocusChange(PasswordEditText.this, hasFocus);
            }
        });
    }

    /**
     * Null is ignored and the current text is kept.
     */
    public void setText(String text) {
        if (text != null) editText.setText(text);
    }

    private EditText editText;

    private ImageView toggleView;

}
