/*
 * ListView that reports an estimated vertical scroll offset, and its change since the last report,
 * to registered OnScrollChangedListeners. The constructor installs an internal OnScrollListener on
 * the base class. The overridden setOnScrollListener stores a caller's listener separately, so the
 * internal one stays in place and forwards every scroll callback to it. The offset is built from a
 * map of item heights recorded as each item becomes the first visible one.
 */
package com.lornedex.yanglao.publics.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ObservableListView extends ListView {
    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because the overridden setOnScrollListener only stores a listener. Field
        // initializers have already run after super(...), so scrollListener is built here.
        super.setOnScrollListener(scrollListener);
    }

    private void notifyScroll(int scrollY, int deltaY) {
        if (listeners != null) {
            for (OnScrollChangedListener item : listeners) {
                item.onScrollChanged(scrollY, deltaY);
            }
        }
    }

    private boolean isListenerEmpty() {
        return listeners.isEmpty();
    }

    /**
     * A listener already present, by equals, is not added again.
     */
    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private ArrayList<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

    private OnScrollListener scrollListener = new OnScrollListener() {
        private Map<Integer, Integer> itemHeights = new HashMap<>();

        private int previousScrollY = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Skips the offset calculation when nobody listens; the external listener has already
            // been served.
            if (isListenerEmpty()) return;

            View firstVisibleView = view.getChildAt(0);
            if (firstVisibleView == null) return;

            // Heights are known only for items that have been first visible, and unseen items add
            // 0. For example, with items 0 and 1 seen at 100 px each and item 2 first visible at
            // top -30 with padding 10, scrollY = 200 + 30 + 10 = 240.
            itemHeights.put(firstVisibleItem, firstVisibleView.getHeight());
            int scrollY = 0;
            for (int i = 0; i < firstVisibleItem; ++i) {
                scrollY += itemHeights.get(i) != null ? itemHeights.get(i) : 0;
            }
            scrollY -= firstVisibleView.getTop();
            scrollY += view.getPaddingTop();
            // deltaY is positive when scrolling toward later items. previousScrollY starts at 0,
            // so the first report's delta equals its offset.
            int deltaY = scrollY - previousScrollY;
            previousScrollY = scrollY;

            notifyScroll(scrollY, deltaY);
        }
    };

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        externalScrollListener = listener;
    }

    private OnScrollListener externalScrollListener;

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY, int deltaY);
    }
}
