package com.lornedex.yanglao.publics.third.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Lets the footers of an ItemGridAdapter take a whole row of the grid.
 */
public class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    private final ItemGridAdapter adapter;
    private final int spanCount;

    public GridSpanLookup(ItemGridAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isFooter(position) ? spanCount : 1;
    }
}
