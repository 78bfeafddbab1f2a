/*
 * Runs a paged text search over services and lists the matches; tapping a row opens
 * ServiceDetailActivity with that item's id. setQuery and setLoadMoreEnabled store settings that
 * buildUrl and onResult read at call time. initViews sends the first request, and getView sends
 * another whenever the last row is drawn. onResult either appends the parsed items to results or,
 * once initHelper has set the shared refreshing flag, replaces them. It then updates the adapter,
 * the blank or retry view and the LoadMoreFooter.
 */
package com.lornedex.yanglao.publics.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {
    // The URL template also serves as the request key
    private static final String URL_SERVICE_SEARCH = "http://203.0.113.24:10390/api/service/search?q=%s&pageCount=10";

    private ListView listView;
    private View blankLayout;
    private LoadMoreFooter pageHelper = new LoadMoreFooter();
    private String query = "";
    private ArrayList<ProductDetail> results = new ArrayList<>();
    private boolean refreshing = false;
    private boolean loadMoreEnabled = true;

    private String buildUrl() {
        // The query is URL-encoded; with the default empty query the request carries "q=" with no
        // value.
        return String.format(URL_SERVICE_SEARCH, AppUtils.urlEncode(query));
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Matching on the template key catches every page of this search whatever the query.
        if (URL_SERVICE_SEARCH.equals(url)) {
            // The loading and refresh indicators are hidden for success and failure alike.
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // Only the first reply after initHelper clears the list; all later replies are
                // added to the end.
                if (refreshing) results.clear();

                JSONObject data = json.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                // An empty "list" adds nothing, so results keeps its previous rows.
                if (list.length() > 0) {
                    for (int index = 0; index < list.length(); index++) {
                        results.add(new ProductDetail(list.getJSONObject(index)));
                    }
                }

                adapter.notifyDataSetChanged();
                // After a successful reply, pull-to-refresh is enabled only when
                // setLoadMoreEnabled(false) was called.
                if (!loadMoreEnabled) enableRefresh();
                // The total row count and the success flag decide what the blank layout shows;
                // retryListener is passed for it to use.
                ViewStateHelper.showState(results.size(), true, blankLayout, retryListener);
            } else {
                ToastUtil.showBottomApiError(code, json);
                // A failed reply during a refresh also cancels any requests still pending.
                if (refreshing) cancelRequests();
                ViewStateHelper.showState(results.size(), false, blankLayout, retryListener);
            }
            // The footer is told the code, whether the reply came from cache, and the total row
            // count.
            pageHelper.handleResult(code, isCached(url), results.size());
            // Reset here, so pages that arrive later are appended instead of replacing the list.
            refreshing = false;
        }
    }

    @Override
    protected void handleArguments(Bundle args) {
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * This flag is read only in onResult, where it decides whether enableRefresh is called.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        pageHelper.attach(listView, layoutInflater, this);

        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // Unlike ServiceListFragment, this calls onRetry without initHelper, so refreshing
        // stays false and the first page is appended to whatever results are already there.
        onRetry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_list;
    }

    @Override
    public void onRefreshData() {
        // initHelper sets refreshing before the request goes out, so the next reply replaces
        // results.
        initHelper();
        onRetry();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position indexes results directly.
            ProductDetail result = results.get(position);

            Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
            intent.putExtra("EXTRA_ID", result.id);
            startActivity(intent);
        }
    };

    @Override
    public void onRetry() {
        loadData(buildUrl(), URL_SERVICE_SEARCH);
    }

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The blank view is hidden and the spinner shown before a full refresh that starts
            // over from an empty list.
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    BaseAdapter adapter = new BaseAdapter() {
        public ProductDetail getResultAt(int position) {
            return results.get(position);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return getResultAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder type from ServiceListFragment stores itself as the view's tag, which is
            // how a recycled convertView hands its holder back.
            ServiceListFragment.ServiceViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_service_list_item, parent, false);
                holder = new ServiceListFragment.ServiceViewHolder(convertView);
            } else {
                holder = (ServiceListFragment.ServiceViewHolder) convertView.getTag();
            }

            ProductDetail result = getResultAt(position);
            holder.name.setText(result.name);
            PriceFormatter.format(getContext(), holder.price, result.isDiscussPrice, result.isMinPrice, result.price, 1, result.unit);
            // With no market price the text is empty; otherwise it is formatted through the
            // item_price string and prefixed with the market-price label.
            holder.marketPrice.setText(result.marketPrice == null ? "" : String.format("市场价:%s", String.format(String.format(getString(R.string.item_price), result.marketPrice))));
            // The market price is hidden when it is missing or when the price is marked as open to
            // discussion.
            holder.marketPrice.setVisibility(result.marketPrice == null || result.isDiscussPrice ? View.GONE : View.VISIBLE);
            holder.content.setText(result.content);
            holder.coverArea.setText(result.merchant.coverArea);
            String avatarUrl = AppUtils.getMerchantFileUrl(result.thumbnailPath);
            Glide.with(SearchResultFragment.this)
                    .load(avatarUrl)
                    .centerCrop()
                    .into(holder.icon);

            // Get Next Page
            if (position == results.size() - 1) {
                onRetry();
            }
            return convertView;
        }
    };

    @Override
    protected void initHelper() {
        super.initHelper();
        // This is set after super.initHelper, so whatever the base class resets, the next reply
        // clears results.
        refreshing = true;
    }
}
