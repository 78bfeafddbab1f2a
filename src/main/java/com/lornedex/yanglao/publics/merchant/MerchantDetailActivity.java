/*
 * Shows one merchant's details above a paged list of its services, and opens a service's detail
 * page when a row is tapped. initData requests the detail; a successful detail response builds the
 * merchant, fills the header through showContent, and then starts the service list. Each request
 * passes a route template as its second argument, and onResult picks its branch by comparing the
 * url it receives against that same template. The refreshing flag is shared between initHelper and
 * the service branch of onResult: it decides whether the next successful page replaces the list or
 * is appended to it.
 */
package com.lornedex.yanglao.publics.merchant;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.model.ServiceSummary;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.service.ServiceDetailActivity;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务机构详细信息页面
 */
public class MerchantDetailActivity extends BackActivity implements AdapterView.OnItemClickListener, LoadMoreFooter.OnRetryListener {

    /**
     * Stays null until a detail response with code 200 is parsed. onResult uses that null check to
     * decide whether to show the blank retry state.
     */
    private ServiceSummary merchant;
    /**
     * Read from the intent extra "EXTRA_ID" and substituted into both request URLs.
     */
    private String merchantId;
    private View blankLayout;
    private View contentLayout;
    private View headerView;
    private ListView listView;
    private LoadMoreFooter listPager = new LoadMoreFooter();
    /**
     * Lives inside the header view, so it stays null until initHeader first inflates the header.
     */
    private View emptyServiceLayout;

    /**
     * Backing list for serviceAdapter. Pages are appended to it, and it is cleared only when a
     * successful page arrives while refreshing is true.
     */
    private ArrayList<ProductDetail> services = new ArrayList<>();
    /**
     * Set to true by initHelper and reset after every service-list response, so only the first
     * page after a refresh clears the old entries.
     */
    private boolean refreshing = false;

    /**
     * 加载商家详细信息
     */
    private void loadDetail() {
        final String url = buildDetailUrl();
        // The template passed here is what onResult receives as url. It must match the detail
        // branch's string exactly, or the response is ignored.
        getRequest(url, "http://203.0.113.10:10390/api/merchant/detail?id=%s");
    }

    /**
     * 加载商家服务列表
     */
    private void loadServices() {
        // Runs first so that refreshing is true and the first page replaces the existing services
        // rather than adding to them.
        initHelper();
        final String url = buildServiceListUrl();
        loadData(url, "http://203.0.113.10:10390/api/merchant/service/list?merchantId=%s&pageCount=10");
    }

    /**
     * 显示内容
     */
    private void showContent() {
        initHeader();
        // The adapter is set again after initHeader, which may have just added the header view, so
        // the list shows the header with its rows.
        listView.setAdapter(serviceAdapter);
        // contentLayout is INVISIBLE from initData until the first successful detail response
        // reaches this point.
        contentLayout.setVisibility(View.VISIBLE);
        loadServices();
    }

    private String buildDetailUrl() {
        return String.format("http://203.0.113.10:10390/api/merchant/detail?id=%s", merchantId);
    }

    private String buildServiceListUrl() {
        return String.format("http://203.0.113.10:10390/api/merchant/service/list?merchantId=%s&pageCount=10", merchantId);
    }

    /**
     * Hides the blank state, shows loading and reloads the detail; a successful detail then
     * reloads the services through showContent.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };


    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if ("http://203.0.113.10:10390/api/merchant/detail?id=%s".equals(url)) {
            setLoadingVisible(false);
            // showContent runs on every successful detail response, so a refresh re-fills the
            // header and starts the service list again from its first page.
            if (code == 200) {
                JSONObject data = json.getJSONObject("data");
                merchant = new ServiceSummary(data);
                showContent();
                enableRefresh();
            } else {
                ToastUtil.showBottomApiError(code, json);
            }
            // Only true if no detail has succeeded yet. After an earlier success, a failed refresh
            // leaves the old content on screen and shows just the toast.
            if (merchant == null) {
                // Passes a count of zero, false as on the fragment's error path, and the retry
                // listener, so the blank layout can offer a reload.
                ViewStateHelper.showState(0, false, blankLayout, retryClickListener);
            }
        } else if ("http://203.0.113.10:10390/api/merchant/service/list?merchantId=%s&pageCount=10".equals(url)) {
            setRefreshing(false);
            if (code == 200) {
                // True only for the first page after initHelper, so later pages are appended.
                // Example: 10 services shown, refresh returns 8, and the list then holds 8.
                if (refreshing)
                    services.clear();
                // Expects a "list" array under "data"; a missing key throws JSONException, which
                // onResult declares.
                JSONArray data = json.getJSONObject("data").getJSONArray("list");
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        ProductDetail service = new ProductDetail(item);
                        services.add(service);
                    }
                }
                // The empty notice in the header is shown only when no services remain after this
                // page is merged.
                emptyServiceLayout.setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
                serviceAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showBottomApiError(code, json);
                // On a failed refresh, pending requests are cancelled. The old entries stay
                // because the list is cleared only on success.
                if (refreshing) {
                    cancelRequests();
                }
            }
            // The pager receives the result code, whether the response came from cache, and the
            // total number of services loaded so far.
            listPager.handleResult(code, isCached(url), services.size());
            refreshing = false;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        merchantId = intent.getStringExtra("EXTRA_ID");
    }

    @Override
    public void onRefreshData() {
        loadDetail();
    }

    @Override
    public void onRetry() {
        // Skips initHelper, so refreshing keeps its current value and a successful page is
        // appended to services.
        loadData(buildServiceListUrl(), "http://203.0.113.10:10390/api/merchant/service/list?merchantId=%s&pageCount=10");
    }

    @Override
    protected void initData() {
        blankLayout = findViewById(R.id.blankLayout);
        contentLayout = findViewById(R.id.contentLayout);
        listView = (ListView) findViewById(R.id.listView);
        // Wires the pager to this list and registers this activity as its OnRetryListener.
        listPager.attach(listView, inflater, this);
        listView.setAdapter(serviceAdapter);
        listView.setOnItemClickListener(this);
        // INVISIBLE keeps the layout's space while hiding it until the detail has loaded.
        contentLayout.setVisibility(View.INVISIBLE);
        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        loadDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_detail;
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        // Runs after the base class's initHelper and marks the next service page as a replacement
        // for the list.
        refreshing = true;
    }

    /**
     * Fills the merchant header and is called only from showContent.
     */
    void initHeader() {
        // The header is inflated and added only once; later calls just re-fill its fields from the
        // current merchant.
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.activity_merchant_detail_head, null, false);
            // 拦截头部点击，不做处理
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            emptyServiceLayout = headerView.findViewById(R.id.emptyServiceLayout);
            emptyServiceLayout.setVisibility(View.GONE);
            // Passing false makes the header unselectable. It takes list position 0, which shifts
            // every service row down by one (see onItemClick).
            listView.addHeaderView(headerView, null, false);

            listPager.showLoading();
        }

        ImageView headImg = (ImageView) headerView.findViewById(R.id.iv_headImg);
        TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) headerView.findViewById(R.id.tv_address);
        TextView tv_phones = (TextView) headerView.findViewById(R.id.tv_phones);
        TextView tv_coverArea = (TextView) headerView.findViewById(R.id.tv_coverArea);
        // Looked up through the activity's findViewById, not through the header view.
        FlexboxLayout flexboxLayout = (FlexboxLayout) findViewById(R.id.flexboxLayout);
        tv_name.setText(merchant.name);
        tv_address.setText(String.format("地址：%s", merchant.address));
        tv_phones.setText(String.format("电话：%s", merchant.phones));
        tv_coverArea.setText(String.format("服务范围：%s", merchant.coverArea));
        String[] tags = merchant.coverQu;
        // Existing tags are removed first so repeated calls do not duplicate them. Example: 3
        // tags, then a refresh, still gives 3 tags.
        if (flexboxLayout.getChildCount() > 0)
            flexboxLayout.removeAllViews();
        //添加标签
        for (int i = 0; i < tags.length; i++) {
            TextView t = (TextView) inflater.inflate(R.layout.evaluate_tag, null);
            t.setText(tags[i]);
            flexboxLayout.addView(t);
        }
        // The image URL is derived from originalUrl, center-cropped, and cross-faded into the
        // header image.
        Glide.with(this).load(AppUtils.getMerchantImageUrl(merchant.originalUrl)).centerCrop().crossFade().into(headImg);
    }

    BaseAdapter serviceAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ProductDetail getItemAt(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id, since ProductDetail ids are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder holder;
            // View-holder pattern: a new row creates its holder, and the holder's constructor
            // stores itself as the view's tag, which recycled rows read back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_service_list_item, parent, false);
                holder = new ServiceViewHolder(convertView);
            } else {
                holder = (ServiceViewHolder) convertView.getTag();
            }
            final ProductDetail service = getItemAt(position);
            holder.name.setText(service.name);
            PriceFormatter.format(MerchantDetailActivity.this, holder.price,
                    service.isDiscussPrice, service.isMinPrice, service.price, 1, service.unit);
            // A null market price gives an empty string. Otherwise the value is formatted with the
            // item_price resource and then given the 市场价 prefix.
            holder.marketPrice.setText(service.marketPrice == null ? "" : String.format("市场价:%s", String.format(String.format(getString(R.string.item_price), service.marketPrice))));
            // Shown only when a market price exists and the price is not marked as negotiable.
            holder.marketPrice.setVisibility(service.marketPrice != null && !service.isDiscussPrice ? View.VISIBLE : View.GONE);
            holder.content.setText(service.content);
            holder.coverArea.setText(service.merchant.coverArea);
            Glide.with(MerchantDetailActivity.this).load(AppUtils.getMerchantFileUrl(service.thumbnailPath)).centerCrop().into(holder.icon);
            // Binding the last row requests the next page through onRetry. Example: with 10
            // services, binding position 9 issues the next list request, and it does so each time
            // that row is bound again.
            if (position == services.size() - 1) {
                onRetry();
            }
            return convertView;
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one because the header takes position 0. Example: tapping position 1 opens
        // services.get(0).
        ProductDetail service = services.get(position - 1);
        Intent i = new Intent(this, ServiceDetailActivity.class);
        i.putExtra("EXTRA_ID", service.id);
        startActivity(i);
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    static class ServiceViewHolder {
        /**
         * 底部分割线
         */
        View divider;
        /**
         * 图标
         */
        ImageView icon;
        /**
         * 名称
         */
        TextView name;
        /**
         * 价格
         */
        BabushkaText price;
        /**
         * 市场价
         */
        TextView marketPrice;
        /**
         * 内容
         */
        TextView content;
        /**
         * 覆盖区域
         */
        TextView coverArea;

        public ServiceViewHolder(View view) {
            divider = view.findViewById(R.id.bottom_divide);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            price = (BabushkaText) view.findViewById(R.id.tv_price);
            marketPrice = (TextView) view.findViewById(R.id.tv_marketPrice);
            // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
            // market price is drawn crossed out.
            marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            content = (TextView) view.findViewById(R.id.tv_content);
            coverArea = (TextView) view.findViewById(R.id.tv_coverArea);
            view.setTag(this);
        }
    }

}
