/*
 * Lists an elder's weight records, one date and weight per row, fetched from a health api with
 * pageCount=10 in the query. initViews attaches the list, footer and adapter and fires the first
 * request; onResult adds each response's data.list to weightItems, then updates the adapter, the
 * empty view and the footer. The list is cleared first only while the refreshing flag is set;
 * initHelper sets that flag and onResult clears it. Binding the last row issues the request again,
 * so reaching the end pulls in more data.
 */
package com.lornedex.yanglao.publics.elder.health;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.HealthData;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {

    private View emptyView;
    private ListView listView;
    private LoadMoreFooter listHelper = new LoadMoreFooter();

    private static final String PAGE_PATH_SELECTHEALTHDATAS = "http://203.0.113.10:10390/api/healthHouse/selectHealthWeightDatas?id=%s&pageCount=10";

    private String elderId;
    private List<HealthData.WeightRecord> weightItems = new ArrayList<>();


    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Only responses for the weight request are handled; other urls are ignored.
        if (PAGE_PATH_SELECTHEALTHDATAS.equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // A refresh discards the old records before adding the new ones, so the list is
                // replaced rather than extended.
                if (refreshing) {
                    weightItems.clear();
                }
                JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        weightItems.add(new HealthData.WeightRecord(jsonArray.getJSONObject(i)));
                    }
                }
                adapter.notifyDataSetChanged();
                enableRefresh();
                ViewStateHelper.showState(weightItems.size(), true, emptyView, retryListener, getString(R.string.no_health_data));
            } else {
                ToastUtil.showBottomApiError(code, json);
                // A failed refresh cancels outstanding requests and keeps the current items;
                // showState gets false and shows the failure state.
                if (refreshing) {
                    cancelRequests();
                }
                ViewStateHelper.showState(weightItems.size(), false, emptyView, retryListener);
            }
            // The footer gets the response code, the cache flag and the new item count.
            listHelper.handleResult(code, isCached(url), weightItems.size());
            refreshing = false;
        }
    }


    private String buildWeightUrl() {
        return String.format(PAGE_PATH_SELECTHEALTHDATAS, elderId);
    }

    @Override
    protected void handleArguments(Bundle args) {
        // The key is read exactly as spelled; its value fills the %s in the url.
        elderId = args.getString("EXTRA_ElDERID");
    }

    @Override
    protected void initViews() {
        emptyView = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);

        listHelper.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);
        ViewStateHelper.hide(emptyView);
        setLoadingVisible(true);
        onRetry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_weight_list;
    }

    private boolean refreshing = false;

    @Override
    public void onRefreshData() {
        initHelper();
        onRetry();
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        // Set after the base reset so that the next handled response replaces weightItems.
        refreshing = true;
    }

    @Override
    public void onRetry() {
        loadData(buildWeightUrl(), PAGE_PATH_SELECTHEALTHDATAS);
    }

    /**
     * Retrying from the empty view does a full refresh rather than appending.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(emptyView);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    static class WeightViewHolder {
        TextView dateText;
        TextView weightText;

        public WeightViewHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.tv_collectDate);
            weightText = (TextView) view.findViewById(R.id.tv_weight);
            // The holder stores itself in the row's tag, so recycled views skip the findViewById
            // lookups.
            view.setTag(this);
        }
    }

    BaseAdapter adapter = new BaseAdapter() {

        public HealthData.WeightRecord getWeightItem(int position) {
            return weightItems.get(position);
        }

        @Override
        public int getCount() {
            return weightItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getWeightItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            WeightViewHolder viewHolder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.fragment_elder_weight_list_item, parent, false);
                viewHolder = new WeightViewHolder(view);
            } else {
                viewHolder = (WeightViewHolder) view.getTag();
            }

            HealthData.WeightRecord weightRecord = getWeightItem(position);
            viewHolder.dateText.setText(weightRecord.collectDate);
            viewHolder.weightText.setText(weightRecord.weight + "");
            // Each bind of the final row calls onRetry again; with refreshing false, the response
            // is appended to weightItems.
            if (position == weightItems.size() - 1) {
                onRetry();
            }
            return view;
        }
    };

}
