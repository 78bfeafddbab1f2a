/*
 * Lists an elder's orders page by page and flattens each server order into display rows: a
 * merchant header, product rows, and a footer with totals and an optional evaluate button. A
 * LoadMoreFooter tracks paging. onRefreshData resets it through initHelper and sets needRefresh so
 * the next reply replaces the list, and binding the last row in getView calls onRetry to fetch
 * more. onResult appends the rows, updates the adapter and the blank state, and reports the
 * outcome to listHelper. A RESULT_OK from the evaluate or detail screen reloads the list from
 * scratch.
 */
package com.lornedex.yanglao.publics.elder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.lornedex.yanglao.publics.model.ElderProfile;
import com.lornedex.yanglao.publics.model.ServiceModels.CartItem;
import com.lornedex.yanglao.publics.order.OrderDetailActivity;
import com.lornedex.yanglao.publics.order.OrderEvaluateActivity;
import com.lornedex.yanglao.publics.ui.LazyLoadFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElderOrderListFragment extends LazyLoadFragment implements AdapterView.OnItemClickListener, LoadMoreFooter.OnRetryListener {

    /**
     * Page size is fixed at 10 in the query; the unformatted template is also the tag onResult
     * matches on.
     */
    private static final String ORDER_LIST_URL = "http://203.0.113.1:10390/api/elder/order/list?eldUserId=%s&pageCount=10";
    private static final int REQUEST_CODE_ORDER_EVALUATE = 1;

    private View blankLayout;
    private ListView listView;
    /**
     * Paging state shared across calls: attached in initViews, reset by initHelper and told about
     * each reply in onResult.
     */
    private LoadMoreFooter listHelper = new LoadMoreFooter();
    /**
     * Set by initHelper and cleared after every list reply, so only the first reply after a
     * refresh replaces orders; later replies append.
     */
    private boolean needRefresh = false;

    private ElderProfile elderInfo;
    /**
     * Holds flattened rows, not orders; each server order adds every entry of its CartItem.items,
     * so size counts display rows.
     */
    private ArrayList<CartItem> orders = new ArrayList<>();

    private String buildUrl() {
        return String.format(ORDER_LIST_URL, elderInfo.id);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {

        if (ORDER_LIST_URL.equals(url)) {
            setLoadingVisible(false);
            setRefreshing(false);
            if (code == 200) {
                // Clearing here, rather than when the refresh starts, keeps the old rows on screen
                // until new data arrives; only the evaluate path clears them earlier.
                if (needRefresh) {
                    orders.clear();
                }
                // Each entry of "list" is one order, parsed into a CartItem whose rows are
                // appended in order.
                JSONArray list = json.getJSONObject("data").getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    CartItem cart = new CartItem(list.getJSONObject(i));
                    orders.addAll(cart.items);
                }
                adapter.notifyDataSetChanged();
                // Refresh is re-enabled after a successful reply; onActivityResult disables it
                // before reloading.
                enableRefresh();
                ViewStateHelper.showState(orders.size(), true, blankLayout, refreshListener);
            } else {
                ToastUtil.showBottomApiError(code, json);
                // cancelRequests is called only when the failed reply belonged to a refresh.
                if (needRefresh) {
                    cancelRequests();
                }
                ViewStateHelper.showState(orders.size(), false, blankLayout, refreshListener);
            }
            // Called on both success and failure with the code, the isCached result and the
            // current row count.
            listHelper.handleResult(code, isCached(url), orders.size());
            //需要刷新重置
            needRefresh = false;
        }
    }

    @Override
    public void handleArguments(Bundle args) {
        elderInfo = (ElderProfile) args.getSerializable("mData");
    }

    @Override
    protected void initViews() {
        // orders is a field that lives longer than the views, so it is emptied whenever they are
        // rebuilt.
        orders.clear();
        blankLayout = findViewById(R.id.blankLayout);
        listView = (ListView) findViewById(R.id.listView);
        // This fragment is passed as the OnRetryListener, so the footer's retry ends up in
        // onRetry.
        listHelper.attach(listView, layoutInflater, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ViewStateHelper.hide(blankLayout);
        setLoadingVisible(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elder_order_list;
    }


    @Override
    public void onRefreshData() {
        // initHelper must run before the request so that needRefresh is already true when the
        // reply arrives.
        initHelper();
        onRetry();
    }

    @Override
    public void onRetry() {
        // Shared by the first load, the footer retry and the last-row trigger in getView.
        loadData(buildUrl(), ORDER_LIST_URL);
    }

    @Override
    protected void initHelper() {
        // The base helper state is reset first, then the next reply is marked to replace the list.
        super.initHelper();
        needRefresh = true;
    }

    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankLayout);
            setLoadingVisible(true);
            onRefreshData();
        }
    };

    @Override
    public void lazyLoad() {
        // Every visit reloads from scratch; unlike the other tabs, nothing loaded earlier is
        // reused.
        onRefreshData();
    }

    BaseAdapter adapter = new BaseAdapter() {

        // One listener serves every footer button; the row's CartItem is read from the button's
        // tag set in getView.
        View.OnClickListener evaluateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CartItem item = (CartItem) v.getTag();
                Intent intent = new Intent(getActivity(), OrderEvaluateActivity.class);
                intent.putExtra("EXTRA_ORDER_LIST", true);
                intent.putExtra("EXTRA_ORDER", CartItem.toMerchantOrderDetail(item));
                startActivityForResult(intent, REQUEST_CODE_ORDER_EVALUATE);

            }
        };

        public CartItem getCartItem(int position) {
            return orders.get(position);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return getCartItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three types match the values 0–2 from getItemViewType, so ListView hands back a
            // convertView only for the same layout, and its holder has the fields that layout
            // needs.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            CartItem item = getCartItem(position);
            // rowType 2 maps to type 1 (product row), 3 maps to type 2 (footer), and any other
            // value maps to type 0 (merchant header). For example, rowType 3 gives type 2 and the
            // foot layout.
            switch (item.rowType) {
                case 2:
                    type = 1;
                    break;
                case 3:
                    type = 2;
                    break;
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            OrderItemViewHolder holder;
            // A new view picks its layout and holder kind from the view type; the holder
            // constructor tags the view, so a recycled convertView gets its holder back through
            // getTag.
            if (convertView == null) {
                int type = 0;
                switch (getItemViewType(position)) {
                    case 0:
                        view = layoutInflater.inflate(R.layout.fragment_elder_order_list_item_merchant, parent, false);
                        // Holder kinds are numbered 1–3 while view types are 0–2; this switch maps
                        // one onto the other.
                        type = OrderItemViewHolder.MERCHANT;
                        break;
                    case 1:
                        view = layoutInflater.inflate(R.layout.fragment_elder_order_list_item_item, parent, false);
                        type = OrderItemViewHolder.ITEM;
                        break;
                    case 2:
                        view = layoutInflater.inflate(R.layout.fragment_elder_order_list_item_foot, parent, false);
                        type = OrderItemViewHolder.FOOT;
                        break;
                    default:
                        view = convertView;
                        type = OrderItemViewHolder.MERCHANT;
                        break;
                }
                holder = new OrderItemViewHolder(view, type);
            } else {
                view = convertView;
                holder = (OrderItemViewHolder) view.getTag();
            }

            CartItem item = getCartItem(position);
            switch (getItemViewType(position)) {
                case 0:
                    holder.merchantName.setText(item.merchant.name);
                    holder.orderStateText.setTextColor(getResources().getColor(item.stateColor));
                    holder.orderStateText.setText(item.stateText);
                    break;
                case 1:
                    holder.itemNameText.setText(item.product.productName);
                    holder.payStateText.setText(item.payStateText);
                    // Quantity is shown with an x prefix, for example 3 becomes "x3".
                    holder.itemQuantityText.setText(String.format("x%d", item.product.quantity));
                    // A discussed-price item shows a fixed string at 14sp, and a priced item shows
                    // the formatted price at 15sp. Size is set in both branches because a recycled
                    // row keeps whatever size it had before.
                    if (item.product.discussPrice) {
                        holder.itemPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        holder.itemPriceText.setText(R.string.price_face2face);
                    } else {
                        holder.itemPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        holder.itemPriceText.setText(String.format(getString(R.string.item_price), item.product.price));
                    }
                    // Glide is bound to this fragment, so the image load follows the fragment's
                    // lifecycle.
                    Glide.with(ElderOrderListFragment.this).load(AppUtils.getMerchantFileUrl(item.product.thumbnailPath)).centerCrop().into(holder.itemImage);
                    break;
                case 2:
                    holder.payModeText.setText(item.payModeText);
                    // The footer hides the total when the order has a discussed price. Visibility
                    // is set in both branches because footer views are reused.
                    if (item.hasDiscussPrice) {
                        holder.totalQuantityText.setText(String.format("共%d件商品", item.totalQuantity));
                        holder.orderTotalPriceText.setVisibility(View.GONE);
                    } else {
                        holder.totalQuantityText.setText(String.format("共%d件商品 合计:", item.totalQuantity));
                        holder.orderTotalPriceText.setText(String.format(getString(R.string.item_price), item.totalPrice));
                        holder.orderTotalPriceText.setVisibility(View.VISIBLE);
                    }
                    // The evaluate menu appears only for service orders in state 8 with
                    // evaluateState 0. Every other footer hides it, so a reused view does not keep
                    // a stale button.
                    if ("service".equals(item.type) && item.state == 8 && item.evaluateState == 0) {
                        holder.menuLayout.setVisibility(View.VISIBLE);
                        holder.evaluateButton.setTag(item);
                        holder.evaluateButton.setOnClickListener(evaluateListener);
                    } else {
                        holder.menuLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            // Binding the last row requests more data, so scrolling to the end loads the next
            // page; this happens every time that row is bound.
            if (position == orders.size() - 1) {
                onRetry();
            }
            return view;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ORDER_EVALUATE:
                if (resultCode == Activity.RESULT_OK) {
                    // Rows are cleared and refresh disabled before reloading, so the evaluated
                    // order's footer and button disappear while the list is fetched again.
                    orders.clear();
                    adapter.notifyDataSetChanged();
                    disableRefresh();
                    ViewStateHelper.hide(blankLayout);
                    setLoadingVisible(true);
                    onRefreshData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes the flattened rows, so a header, product or footer row can be tapped; the
        // row's own orderId is sent.
        CartItem item = orders.get(i);
        if (item != null) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("EXTRA_ID", item.orderId);
            // Orders in state 8 open the detail screen for a result, so a RESULT_OK from it
            // reloads the list through onActivityResult.
            if (item.state == 8) {
                startActivityForResult(intent, REQUEST_CODE_ORDER_EVALUATE);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Caches the child views for one of three row layouts; only the fields for its own kind are
     * set, and the rest stay null.
     */
    static class OrderItemViewHolder {

        static final int MERCHANT = 1;
        static final int ITEM = 2;
        static final int FOOT = 3;

        TextView orderStateText;
        TextView merchantName;

        TextView payStateText;
        ImageView itemImage;
        TextView itemNameText;
        TextView itemPriceText;
        TextView itemQuantityText;

        TextView payModeText;
        TextView totalQuantityText;
        TextView orderTotalPriceText;

        View menuLayout;
        TextView evaluateButton;

        public OrderItemViewHolder(View view, int type) {
            // The kind picks which ids to look up. setTag at the end stores the holder for reuse
            // by getView.
            if (type == MERCHANT) {
                this.merchantName = (TextView) view.findViewById(R.id.tv_merchantName);
                this.orderStateText = (TextView) view.findViewById(R.id.tv_orderState);
            } else if (type == ITEM) {
                this.payStateText = (TextView) view.findViewById(R.id.tv_payState);
                this.itemImage = (ImageView) view.findViewById(R.id.iv_itemImage);
                this.itemNameText = (TextView) view.findViewById(R.id.tv_itemName);
                this.itemPriceText = (TextView) view.findViewById(R.id.tv_itemPrice);
                this.itemQuantityText = (TextView) view.findViewById(R.id.tv_itemQuantity);
            } else if (type == FOOT) {
                this.payModeText = (TextView) view.findViewById(R.id.tv_payMode);
                this.totalQuantityText = (TextView) view.findViewById(R.id.tv_totalQuantity);
                this.orderTotalPriceText = (TextView) view.findViewById(R.id.tv_orderTotalPrice);
                this.menuLayout = view.findViewById(R.id.menuLayout);
                this.evaluateButton = (TextView) view.findViewById(R.id.btn_evaluate);
            }
            view.setTag(this);
        }
    }
}
