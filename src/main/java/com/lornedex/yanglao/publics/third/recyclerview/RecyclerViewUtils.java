package com.lornedex.yanglao.publics.third.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a footer to a RecyclerView whose adapter is an ItemGridAdapter.
 */
public final class RecyclerViewUtils {
    public static void setFooterView(RecyclerView recyclerView, View footer) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ItemGridAdapter)) {
            throw new IllegalStateException("the RecyclerView's adapter must be an ItemGridAdapter");
        }
        ((ItemGridAdapter) adapter).addFooterView(footer);
    }
}
