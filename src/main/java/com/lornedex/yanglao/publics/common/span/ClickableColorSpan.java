package com.lornedex.yanglao.publics.common.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the given colour, without an underline.
 */
public abstract class ClickableColorSpan extends ClickableSpan {
    private final int color;

    public ClickableColorSpan(int color) {
        this.color = color;
    }

    /**
     * ClickableSpan underlines its text by default; this keeps only the given colour and drops the
     * underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
