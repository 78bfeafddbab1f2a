package com.lornedex.yanglao.publics.third;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

/**
 * A TextView whose text is built from pieces, each with its own colour and relative size.
 */
public class BabushkaText extends AppCompatTextView {
    private final SpannableStringBuilder pieces = new SpannableStringBuilder();

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        pieces.clear();
    }

    public void addPiece(String text, int color, float relativeSize) {
        int start = pieces.length();
        pieces.append(text);
        pieces.setSpan(new ForegroundColorSpan(color), start, pieces.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pieces.setSpan(new RelativeSizeSpan(relativeSize), start, pieces.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void display() {
        setText(new SpannableStringBuilder(pieces));
    }
}
