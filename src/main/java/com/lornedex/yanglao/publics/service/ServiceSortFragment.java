/*
 * Shows the price-sort labels from a string array resource and highlights the chosen one. A click
 * stores the position, repaints the list and posts the label and position on the default EventBus.
 */
package com.lornedex.yanglao.publics.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.event.SortSelectEvent;
import com.lornedex.yanglao.publics.ui.CachedViewFragment;

/**
 * A list of price-sort labels from a string array resource. A click posts a SortSelectEvent with the
 * label and its position, so the sort value is that position.
 */
public class ServiceSortFragment extends CachedViewFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SortAdapter adapter;
    /**
     * Starts at 0, so the first label is highlighted before any click.
     */
    private int selectedPosition = 0;

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new SortAdapter(getActivity());
        listView.setAdapter(adapter);
        // Labels are added after setAdapter; ArrayAdapter.addAll notifies the list by default, so
        // they appear immediately.
        adapter.addAll(getResources().getStringArray(R.array.service_price_sorts));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_sort;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // The list is repainted so that the old row drops its selected state and the new one gains
        // it.
        adapter.notifyDataSetChanged();

        String label = adapter.getItem(position);
        org.greenrobot.eventbus.EventBus.getDefault().post(new SortSelectEvent(label, position));
    }

    private class SortAdapter extends ArrayAdapter<String> {
        public SortAdapter(Context context) {
            // Resource 0 is never inflated by the base class, because getView below inflates its
            // own layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.simple_search_list_item_1, parent, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            titleView.setText(getItem(position));
            // Selected state is set on every bind, so recycled rows never keep a stale highlight.
            titleView.setSelected(selectedPosition == position);

            return convertView;
        }
    }
}
