/*
 * Loads a paged list of merchants for one region, shows them in a ListView, and opens
 * MerchantDetailActivity for a tapped merchant. The region comes from the "org" argument and falls
 * back to all districts. initViews calls onRefreshData, which sets refreshing through initHelper
 * and then requests the first page through onRetry. onResult handles the response whose url equals
 * the list template: it appends the page, clearing first when refreshing is true, and updates the
 * blank state and the pager. Binding the last row requests the next page.
 */
package com.lornedex.yanglao.publics.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.Region;
import com.lornedex.yanglao.publics.model.ServiceSummary;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务机构列表
 */
public class MerchantListFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadMoreFooter.OnRetryListener {

    private ListView listView;
    private View blankLayout;
    private LoadMoreFooter listPager = new LoadMoreFooter();

    /**
     * Set from the arguments in handleArguments and replaced with all districts if absent, so it
     * is non-null once arguments are handled.
     */
    private Region org;
    /**
     * Backing list for merchantAdapter, grown page by page and cleared by the first successful
     * page after initHelper.
     */
    private ArrayList<ServiceSummary> merchants = new ArrayList<>();
    private boolean refreshing = false;

    /**
     * Hides the blank state, shows loading and restarts from the first page through onRefreshData.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    private String buildListUrl() {
        return String.format("http://203.0.113.10:10390/api/merchant/list?orgId=%s&pageCount=10", org.id);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // Matches against the template passed to loadData in onRetry, not against the expanded
        // URL.
        if ("http://203.0.113.10:10390/api/merchant/list?orgId=%s&pageCount=10".equals(url)) {
            // Both the loading and refresh indicators are turned off whatever the result code.
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                if (refreshing)
                    merchants.clear();
                JSONArray data = json.getJSONObject("data").getJSONArray("list");
                // An empty "list" array adds nothing, so after a refresh the merchant list stays
                // cleared.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    ServiceSummary merchant = new ServiceSummary(item);
                    merchants.add(merchant);
                }
                merchantAdapter.notifyDataSetChanged();
                // Pull-to-refresh is enabled only after a successful page.
                enableRefresh();
                // Gets the current count and true, so the blank layout appears only when the list
                // has no entries; the error path passes false with the same retry listener.
                ViewStateHelper.showState(merchants.size(), true, blankLayout, retryClickListener);
            } else {
                ToastUtil.showBottomApiError(code, json);
                if (refreshing) {
                    // A failed refresh cancels pending requests, and earlier entries remain
                    // because clearing happens only on success.
                    cancelRequests();
                }
                ViewStateHelper.showState(merchants.size(), false, blankLayout, retryClickListener);
            }
            listPager.handleResult(code, isCached(url), merchants.size());
            // Reset on every response, so only the first page after initHelper clears the list.
            refreshing = false;
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        org = (Region) bundle.getSerializable("org");
        if(org == null)
            org = Region.createAllDistricts();
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        listPager.attach(listView, layoutInflater, this);
        listView.setAdapter(merchantAdapter);
        listView.setOnItemClickListener(this);
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // Starts the first load as soon as the views exist.
        onRefreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merchant_list;
    }

    /**
     * initHelper comes first to set refreshing, so the first response replaces the list rather
     * than adding to it.
     */
    @Override
    public void onRefreshData() {
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {
        // Requests the next page without initHelper, so its result is appended to the list.
        loadData(buildListUrl(), "http://203.0.113.10:10390/api/merchant/list?orgId=%s&pageCount=10");
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        refreshing = true;
    }

    BaseAdapter merchantAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return merchants.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ServiceSummary getItemAt(int position) {
            return merchants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MerchantViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_merchant_list_item, parent, false);
                holder = new MerchantViewHolder(convertView);
            } else {
                holder = (MerchantViewHolder) convertView.getTag();
            }
            final ServiceSummary merchant = getItemAt(position);
            holder.name.setText(merchant.name);
            holder.address.setText(merchant.address);
            // The discount tag is shown only when the merchant has at least one discounted
            // service.
            holder.discountTag.setVisibility(merchant.discountServiceCount > 0 ? View.VISIBLE : View.GONE);
            holder.serviceCount.setText(String.format("上新%s", merchant.serviceCountText()));
            Glide.with(MerchantListFragment.this).load(AppUtils.getMerchantImageUrl(merchant.thumbnailPath)).centerCrop().into(holder.icon);
            // Binding the last row requests the next page. Example: with 10 merchants, binding
            // position 9 calls onRetry, and it does so again whenever that row is rebound.
            if (position == merchants.size() - 1) {
                onRetry();
            }
            return convertView;
        }

    };

    static class MerchantViewHolder {
        /**
         * 图标
         */
        ImageView icon;
        /**
         * 名称
         */
        TextView name;
        /**
         * 地址
         */
        TextView address;
        /**
         * 优惠信息
         */
        TextView discountTag;
        /**
         * 服务商品
         */
        TextView serviceCount;

        public MerchantViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            address = (TextView) view.findViewById(R.id.tv_address);
            discountTag = (TextView) view.findViewById(R.id.tv_hasDiscount);
            serviceCount = (TextView) view.findViewById(R.id.tv_serviceCount);
            view.setTag(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header, so position maps straight to the index. Example: position 0
        // opens merchants.get(0).
        ServiceSummary merchant = merchants.get(position);
        Intent i = new Intent(getActivity(), MerchantDetailActivity.class);
        i.putExtra("EXTRA_ID", merchant.id);
        startActivity(i);
    }
}
