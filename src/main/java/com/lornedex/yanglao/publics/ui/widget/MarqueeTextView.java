/*
 * Only isFocused is overridden; the three constructors pass straight to TextView. Marquee
 * scrolling still needs the ellipsize marquee and single-line settings from the layout or the
 * caller.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终视为已获得焦点，使跑马灯文字持续滚动
 */

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MarqueeTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
