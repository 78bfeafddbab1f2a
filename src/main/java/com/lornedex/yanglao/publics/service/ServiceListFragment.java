/*
 * Lists services filtered by the category, keyword, sort order and organisation taken from the
 * fragment arguments, and opens ServiceDetailActivity when a row is tapped. The calls run in this
 * order: handleArguments, then initViews, then onRefreshData. onRefreshData runs initHelper to
 * raise the shared refreshing flag and onRetry to send the request. onResult clears or appends
 * into services, refreshes the adapter, the blank or retry view and the LoadMoreFooter, then
 * lowers the flag. getView asks for more whenever the last row is drawn. ServiceViewHolder is also
 * used by SearchResultFragment.
 */
package com.lornedex.yanglao.publics.service;

import android.content.Intent;
import android.graphics.Paint;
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
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListFragment extends BaseFragment implements LoadMoreFooter.OnRetryListener {
    // The URL template also serves as the request key
    private static final String URL_SERVICE_LIST = "http://203.0.113.24:10390/api/service/list?isDiscount=%s&categoryId=%s&keyword=%s&sort=%d&orgId=%s&pageCount=10";

    private ListView listView;
    private View blankLayout;
    private ProductDetail.ProductCategory category;
    private String keyword;
    private LoadMoreFooter pageHelper = new LoadMoreFooter();
    private ArrayList<ProductDetail> services = new ArrayList<>();
    private boolean refreshing = false;

    private int sort = 0;
    private String orgId = "";

    private String buildUrl() {
        // isDiscount is always empty. sort goes in as an integer and the keyword is URL-encoded.
        // For example, category id 5, keyword "x", sort 1 and an empty orgId give
        // "isDiscount=&categoryId=5&keyword=x&sort=1&orgId=&pageCount=10". If no category argument
        // was given, category is null and this line throws a NullPointerException.
        return String.format(URL_SERVICE_LIST, "", category.id, AppUtils.urlEncode(keyword), sort, orgId);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        // All pages of this list share the template key, whatever filters were used.
        if (URL_SERVICE_LIST.equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // refreshing is set in initHelper, so the first reply after a refresh replaces
                // the list and later pages are appended.
                if (refreshing) services.clear();

                JSONObject data = json.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                // An empty page adds nothing, so the existing rows remain.
                if (list.length() > 0) {
                    for (int index = 0; index < list.length(); index++) {
                        services.add(new ProductDetail(list.getJSONObject(index)));
                    }
                }

                adapter.notifyDataSetChanged();
                // Unlike SearchResultFragment, pull-to-refresh is enabled after every successful
                // reply.
                enableRefresh();
                ViewStateHelper.showState(services.size(), true, blankLayout, retryListener);
            } else {
                ToastUtil.showBottomApiError(code, json);
                // A failed refresh cancels any requests still outstanding.
                if (refreshing) cancelRequests();
                ViewStateHelper.showState(services.size(), false, blankLayout, retryListener);
            }
            // The footer is given the code, whether the reply was cached, and the total row count.
            pageHelper.handleResult(code, isCached(url), services.size());
            // Cleared so that later page replies append instead of clearing.
            refreshing = false;
        }
    }

    @Override
    protected void handleArguments(Bundle args) {
        category = (ProductDetail.ProductCategory) args.getSerializable("category");
        // keyword may be null if the argument is missing; it is passed to urlEncode as is.
        keyword = args.getString("keyword");
        // orgId comes from the arguments; with no "orgId" key it is empty, no organisation filter.
        orgId = args.getString("orgId", "");
        // Bundle.getInt returns 0 when "sort" is absent, so the first sort option is the default.
        sort = args.getInt("sort");
    }

    @Override
    protected void initViews() {
        blankLayout = findViewById(R.id.blankLayout);

        listView = (ListView) findViewById(R.id.listView);
        pageHelper.attach(listView, layoutInflater, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
        // Unlike SearchResultFragment, the first load goes through onRefreshData, so the first
        // reply starts from an empty list.
        onRefreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_list;
    }

    /**
     * initHelper sets refreshing before the request goes out, so its reply replaces the list
     * instead of adding to it.
     */
    @Override
    public void onRefreshData() {
        initHelper();
        onRetry();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position indexes services directly.
            ProductDetail service = services.get(position);

            Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
            intent.putExtra("EXTRA_ID", service.id);
            startActivity(intent);
        }
    };

    @Override
    public void onRetry() {
        loadData(buildUrl(), URL_SERVICE_LIST);
    }

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The blank view is hidden and the spinner shown, then a full refresh starts over from
            // an empty list.
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    BaseAdapter adapter = new BaseAdapter() {
        public ProductDetail getServiceAt(int position) {
            return services.get(position);
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return getServiceAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_service_list_item, parent, false);
                holder = new ServiceViewHolder(convertView);
            } else {
                // The holder was attached as the tag in the ServiceViewHolder constructor.
                holder = (ServiceViewHolder) convertView.getTag();
            }

            ProductDetail service = getServiceAt(position);
            holder.name.setText(service.name);
            PriceFormatter.format(getContext(), holder.price, service.isDiscussPrice, service.isMinPrice, service.price, 1, service.unit);
            // Empty text when there is no market price; otherwise the value is formatted via
            // item_price and prefixed with the market-price label.
            holder.marketPrice.setText(service.marketPrice == null ? "" : String.format("市场价:%s", String.format(String.format(getString(R.string.item_price), service.marketPrice))));
            // The market price is hidden for prices open to discussion and for items without a
            // market price.
            holder.marketPrice.setVisibility(service.isDiscussPrice || service.marketPrice == null ? View.GONE : View.VISIBLE);
            holder.content.setText(service.content);
            holder.coverArea.setText(service.merchant.coverArea);
            String avatarUrl = AppUtils.getMerchantFileUrl(service.thumbnailPath);
            Glide.with(ServiceListFragment.this)
                    .load(avatarUrl)
                    .centerCrop()
                    .into(holder.icon);

            // Get Next Page
            if (position == services.size() - 1) {
                onRetry();
            }
            return convertView;
        }
    };

    @Override
    protected void initHelper() {
        super.initHelper();
        refreshing = true;
    }

    /**
     * A plain holder for ListView rows; the constructor finds each child view once and stores
     * itself as the row's tag.
     */
    static class ServiceViewHolder {
        ImageView icon;
        TextView name;
        BabushkaText price;
        TextView marketPrice;
        TextView content;
        TextView coverArea;

        public ServiceViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            price = (BabushkaText) view.findViewById(R.id.tv_price);
            marketPrice = (TextView) view.findViewById(R.id.tv_marketPrice);
            // setFlags replaces every paint flag, so anti-aliasing is set again alongside the
            // strike-through.
            marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            content = (TextView) view.findViewById(R.id.tv_content);
            coverArea = (TextView) view.findViewById(R.id.tv_coverArea);

            view.setTag(this);
        }
    }
}
