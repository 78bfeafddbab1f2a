/*
 * Container that inflates the loading_view layout into itself on construction, then runs
 * initExtras, which is an empty step.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lornedex.yanglao.publics.R;

public class LoadingView extends FrameLayout{

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.loading_view, this);
        initExtras();
    }

    private void initExtras() {
    }
}
