/*
 * Pages one user's orders of a single type into a ListView by expanding each order in the response
 * into its items, each shown as one row whose layout comes from its rowType and state: a merchant
 * header, a product row, or one of four footers. A refresh sets refreshing through initHelper
 * before onRetry requests data. onResult clears the list on that response and then appends, so
 * later pages add to the end. Binding the last row asks for more, and LoadMoreFooter gets each
 * result's code and row count. The pay, cancel, evaluate and detail screens are opened for a
 * result, and an OK return clears and reloads the list.
 */
package com.lornedex.yanglao.publics.user;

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
import com.lornedex.yanglao.publics.model.ServiceModels.CartItem;
import com.lornedex.yanglao.publics.order.OrderCancelActivity;
import com.lornedex.yanglao.publics.order.OrderDetailActivity;
import com.lornedex.yanglao.publics.order.OrderEvaluateActivity;
import com.lornedex.yanglao.publics.pay.PayActivity;
import com.lornedex.yanglao.publics.ui.LazyLoadFragment;
import com.lornedex.yanglao.publics.ui.LoadMoreFooter;
import com.lornedex.yanglao.publics.user.UserOrderActivity.OrderType;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderListFragment extends LazyLoadFragment
    implements AdapterView.OnItemClickListener, LoadMoreFooter.OnRetryListener {
  private ListView listView;
  private View emptyView;
  /**
   * Read from the "mType" argument in handleArguments; its string form becomes the type query
   * parameter.
   */
  private OrderType orderType;
  private LoadMoreFooter pageHelper = new LoadMoreFooter();

  /**
   * True from initHelper until the next handled response, telling onResult to replace rather than
   * append rows.
   */
  private boolean refreshing = false;
  /**
   * Holds rows, not orders: each order in the response contributes all of its items, and each
   * row's rowType picks its layout.
   */
  private ArrayList<CartItem> orders = new ArrayList<>();

  /**
   * Empties the rows and the footer, cancels requests in flight and shows the loading state;
   * callers follow it with onRefreshData so the screen fills again.
   */
  private void resetList() {
    pageHelper.hide();
    orders.clear();
    orderAdapter.notifyDataSetChanged();
    cancelRequests();

    ViewStateHelper.hide(emptyView);
    setLoadingVisible(true);
  }

  /**
   * Fills the type query with orderType's string form; the page size is fixed at 10 in the query.
   */
  private String buildListUrl() {
    return String
        .format("http://203.0.113.10:10390/api/order/list/my?type=%s&pageCount=10",
            orderType);
  }

  @Override
  public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
    // Matches the unformatted template that onRetry passes as loadData's second argument, so both
    // literals must stay identical or responses are ignored.
    if ("http://203.0.113.10:10390/api/order/list/my?type=%s&pageCount=10".equals(url)) {
      setLoadingVisible(false);
      setRefreshing(false);
      if (code == 200) {
        // Clearing happens here rather than when the refresh starts, so on a plain refresh the old
        // rows stay visible until new data arrives.
        if (refreshing) {
          orders.clear();
        }
        JSONArray array = json.getJSONObject("data").getJSONArray("list");
        // Each order object is expanded into its item rows; an empty list adds nothing and leaves
        // orders.size() at 0 for showState.
        for (int i = 0; i < array.length(); i++) {
          CartItem o = new CartItem(array.getJSONObject(i));
          orders.addAll(o.items);
        }
        orderAdapter.notifyDataSetChanged();
        enableRefresh();
        ViewStateHelper.showState(orders.size(), true, emptyView, retryListener);
      } else {
        ToastUtil.showBottomApiError(code, json);
        // Only a failed refresh cancels the remaining requests; a failed later page keeps them.
        if (refreshing) {
          cancelRequests();
        }
        ViewStateHelper.showState(orders.size(), false, emptyView, retryListener);
      }
      // Runs on both branches, passing the code, whether the response came from the cache, and the
      // current row count.
      pageHelper.handleResult(code, isCached(url), orders.size());
      // Reset after the first handled response so that later pages append.
      refreshing = false;
    }
  }

  @Override
  public void handleArguments(Bundle extras) {
    // The key matches the one UserOrderPagerAdapter puts in each page's arguments.
    orderType = (OrderType)extras.getSerializable("mType");
  }

  @Override
  protected void initViews() {
    emptyView = findViewById(R.id.blankLayout);
    listView = (ListView)findViewById(R.id.listView);
    pageHelper.attach(listView, layoutInflater, this);
    listView.setAdapter(orderAdapter);
    listView.setOnItemClickListener(this);

    ViewStateHelper.hide(emptyView);
    setLoadingVisible(true);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_user_order_list;
  }

  /**
   * initHelper must run before onRetry so that the response replaces the list.
   */
  @Override
  public void onRefreshData() {
    initHelper();
    onRetry();
  }

  @Override
  public void onRetry() {
    loadData(buildListUrl(), "http://203.0.113.10:10390/api/order/list/my?type=%s&pageCount=10");
  }

  @Override
  protected void initHelper() {
    super.initHelper();
    refreshing = true;
  }

  /**
   * The first load takes the refresh path, so its response starts from an empty list.
   */
  @Override
  public void lazyLoad() {
    onRefreshData();
  }

  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) {
    super.onActivityResult(reqCode, resultCode, data);

    // Codes 1, 2 and 3 come from the evaluate, cancel and pay screens, and 1 also from a state 8
    // order's detail; only RESULT_OK reloads, and any other result leaves the list as it is.
    switch (reqCode) {
    case 1:
    case 2:
    case 3:
      if (resultCode == Activity.RESULT_OK) {
        resetList();
        this.onRefreshData();
      }
      break;
    }
  }

  /**
   * Handed to ViewStateHelper.showState; a tap hides the empty view, shows loading and refreshes.
   */
  View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ViewStateHelper.hide(emptyView);
      setLoadingVisible(true);
      onRefreshData();
    }
  };

  /**
   * Serves rows straight from orders; positions index orders directly because no header view is
   * added.
   */
  BaseAdapter orderAdapter = new BaseAdapter() {
    public CartItem getOrder(int position) {
      return orders.get(position);
    }

    @Override
    public int getCount() {
      return orders.size();
    }

    @Override
    public Object getItem(int position) {
      return getOrder(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getViewTypeCount() {
      // Must cover every value getItemViewType returns, 0 to 5, so that recycled views match their
      // layout.
      return 6;
    }

    @Override
    public int getItemViewType(int position) {
      // Worked cases: rowType 2 gives 1, a product row; rowType 3 gives 2, or 3 for state -2, 4
      // for state -1, 5 for state 8; any other rowType gives 0, the merchant header.
      int type = 0;
      CartItem order = getOrder(position);
      switch (order.rowType) {
      case 2:
        type = 1;
        break;
      case 3:
        type = 2;
        if (order.state == -2) {
          type = 3;
        } else if (order.state == -1) {
          type = 4;
        } else if (order.state == 8) {
          type = 5;
        }
        break;
      }
      return type;
    }

    // The button listeners are shared by all rows and find their order through the clicked view's
    // tag, which is set in getView.
    View.OnClickListener evaluateListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CartItem order = (CartItem)v.getTag();
        Intent intent = new Intent(getActivity(), OrderEvaluateActivity.class);
        intent.putExtra("EXTRA_ORDER_LIST", true);
        // Request code 1 matches onActivityResult's reload case.
        intent.putExtra("EXTRA_ORDER", CartItem.toMerchantOrderDetail(order));
        startActivityForResult(intent, 1);
      }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CartItem order = (CartItem)v.getTag();
        Intent intent = new Intent(getActivity(), OrderCancelActivity.class);
        intent.putExtra("EXTRA_ORDER", CartItem.toMerchantOrderDetail(order));
        startActivityForResult(intent, 2);
      }
    };

    View.OnClickListener payListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CartItem order = (CartItem)v.getTag();
        Intent intent = new Intent(getActivity(), PayActivity.class);
        // The pay screen gets the order id, the joined product names as subject and the total
        // price, and it returns under code 3.
        intent.putExtra("EXTRA_ORDERID", order.orderId);
        intent.putExtra("EXTRA_SUBJECT", order.joinProductNames());
        intent.putExtra("EXTRA_TOTAL_PRICE", order.totalPrice);
        startActivityForResult(intent, 3);
      }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      OrderViewHolder viewHolder;
      // layout kind for the view holder: 1 merchant, 2 item, 3 footer
      int holderKind = 3;
      // A recycled convertView comes from the same view type, so its tagged holder already has the
      // fields this type needs.
      int type = getItemViewType(position);
      if (convertView == null) {
        // Types 2 to 5 keep holderKind 3 because all footer layouts use the footer ids. For
        // example, type 4 inflates the unreceive footer and binds the pay mode, the totals and the
        // cancel button.
        switch (type) {
        case 0:
          convertView =
              layoutInflater.inflate(R.layout.fragment_user_order_list_item_merchant, parent, false);
          holderKind = 1;
          break;
        case 1:
          convertView = layoutInflater.inflate(R.layout.fragment_user_order_list_item_item, parent, false);
          holderKind = 2;
          break;
        case 2:
          convertView = layoutInflater.inflate(R.layout.fragment_user_order_list_item_foot, parent, false);
          break;
        case 3:
          convertView = layoutInflater.inflate(R.layout.fragment_user_order_list_item_foot_unpay, parent, false);
          break;
        case 4:
          convertView = layoutInflater.inflate(R.layout.fragment_user_order_list_item_foot_unreceive, parent, false);
          break;
        case 5:
          convertView = layoutInflater.inflate(R.layout.fragment_user_order_list_item_foot_finished, parent, false);
          break;
        default:
          holderKind = 1;
          break;
        }

        viewHolder = new OrderViewHolder(convertView, holderKind);
      } else {
        viewHolder = (OrderViewHolder)convertView.getTag();
      }

      CartItem order = getOrder(position);
      // Holder fields outside the row's kind are null, so each case touches only its own views.
      switch (type) {
      case 0:
        viewHolder.merchantName.setText(order.merchant.name);
        viewHolder.orderStateText.setTextColor(getResources().getColor(order.stateColor));
        viewHolder.orderStateText.setText(order.stateText);
        break;
      case 1:
        viewHolder.itemName.setText(order.product.productName);
        viewHolder.payStateText.setText(order.payStateText);
        viewHolder.itemQuantity.setText(String.format("x%d", order.product.quantity));
        // Text size and text are set on both branches because a recycled view may carry the other
        // branch's values.
        if (order.product.discussPrice) {
          viewHolder.itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
          viewHolder.itemPrice.setText(R.string.price_face2face);
        } else {
          viewHolder.itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
          viewHolder.itemPrice.setText(String.format(getString(R.string.item_price), order.product.price));
        }

        Glide.with(UserOrderListFragment.this).load(AppUtils.getMerchantFileUrl(order.product.thumbnailPath)).centerCrop()
            .into(viewHolder.itemImage);
        break;
      case 2:
        viewHolder.payModeText.setText(order.payModeText);
        // When hasDiscussPrice is set, only the count label shows and the total is hidden;
        // visibility is set both ways so that recycled footers are reset.
        if (order.hasDiscussPrice) {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品", order.totalQuantity));
          viewHolder.orderTotalPriceText.setVisibility(View.GONE);
        } else {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品 合计:", order.totalQuantity));
          viewHolder.orderTotalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
          viewHolder.orderTotalPriceText.setVisibility(View.VISIBLE);
        }
        break;
      case 3:
        if (order.hasDiscussPrice) {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品", order.totalQuantity));
          viewHolder.orderTotalPriceText.setVisibility(View.GONE);
        } else {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品 合计:", order.totalQuantity));
          viewHolder.orderTotalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
          viewHolder.orderTotalPriceText.setVisibility(View.VISIBLE);
        }
        viewHolder.payModeText.setText(order.payModeText);
        // Unpaid footers get pay and cancel; the tags carry the order to the shared listeners.
        viewHolder.payButton.setTag(order);
        viewHolder.payButton.setOnClickListener(payListener);
        viewHolder.cancelButton.setTag(order);
        viewHolder.cancelButton.setOnClickListener(cancelListener);
        break;
      case 4:
        viewHolder.payModeText.setText(order.payModeText);
        if (order.hasDiscussPrice) {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品", order.totalQuantity));
          viewHolder.orderTotalPriceText.setVisibility(View.GONE);
        } else {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品 合计:", order.totalQuantity));
          viewHolder.orderTotalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
          viewHolder.orderTotalPriceText.setVisibility(View.VISIBLE);
        }
        viewHolder.cancelButton.setTag(order);
        viewHolder.cancelButton.setOnClickListener(cancelListener);
        break;
      case 5:
        viewHolder.payModeText.setText(order.payModeText);
        if (order.hasDiscussPrice) {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品", order.totalQuantity));
          viewHolder.orderTotalPriceText.setVisibility(View.GONE);
        } else {
          viewHolder.totalQuantityText.setText(String.format("共%d件商品 合计:", order.totalQuantity));
          viewHolder.orderTotalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
          viewHolder.orderTotalPriceText.setVisibility(View.VISIBLE);
        }
        // The evaluate menu shows only for "service" orders with evaluateState 0; otherwise it is
        // hidden, so a recycled footer does not keep it.
        if ("service".equals(order.type) && order.evaluateState == 0) {
          viewHolder.menuLayout.setVisibility(View.VISIBLE);
          viewHolder.evaluateButton.setTag(order);
          viewHolder.evaluateButton.setOnClickListener(evaluateListener);
        } else {
          viewHolder.menuLayout.setVisibility(View.GONE);
        }
        break;
      }

      // Binding the last row requests more data; this is how scrolling to the end loads the next
      // page.
      if (position == orders.size() - 1) {
        onRetry();
      }

      return convertView;
    }
  };

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions index orders directly, so a tap on any row of an order opens that order's detail
    // by orderId.
    CartItem o = orders.get(position);
    if (o != null) {
      Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
      intent.putExtra("EXTRA_ID", o.orderId);
      // State 8 rows, which use the finished footer, open for a result under code 1 so that an OK
      // return reloads the list.
      if (o.state == 8) {
        startActivityForResult(intent, 1);
      } else {
        startActivity(intent);
      }
    }
  }

  /**
   * One holder type serves all three layouts. The constructor looks up only the views of the given
   * kind, leaves the rest null and stores itself as the view's tag for reuse.
   */
  static class OrderViewHolder {
    // merchant
    TextView merchantName;
    TextView orderStateText;
    // item
    TextView payStateText;
    ImageView itemImage;
    TextView itemQuantity;
    TextView itemName;
    TextView itemPrice;
    // foot
    TextView payModeText;
    TextView totalQuantityText;
    TextView orderTotalPriceText;
    // menu
    View menuLayout;
    TextView payButton;
    TextView cancelButton;
    TextView evaluateButton;

    /**
     * type is the holderKind from getView: 1 merchant, 2 product, 3 any footer.
     */
    public OrderViewHolder(View itemView, int type) {
      if (type == 1) {
        merchantName = (TextView)itemView.findViewById(R.id.tv_merchantName);
        orderStateText = (TextView)itemView.findViewById(R.id.tv_orderState);
      } else if (type == 2) {
        payStateText = (TextView)itemView.findViewById(R.id.tv_payState);
        itemImage = (ImageView)itemView.findViewById(R.id.iv_itemImage);
        itemName = (TextView)itemView.findViewById(R.id.tv_itemName);
        itemPrice = (TextView)itemView.findViewById(R.id.tv_itemPrice);
        itemQuantity = (TextView)itemView.findViewById(R.id.tv_itemQuantity);
      } else if (type == 3) {
        payModeText = (TextView)itemView.findViewById(R.id.tv_payMode);
        totalQuantityText = (TextView)itemView.findViewById(R.id.tv_totalQuantity);
        orderTotalPriceText = (TextView)itemView.findViewById(R.id.tv_orderTotalPrice);
        menuLayout = itemView.findViewById(R.id.menuLayout);
        payButton = (TextView)itemView.findViewById(R.id.btn_pay);
        cancelButton = (TextView)itemView.findViewById(R.id.btn_cancel);
        evaluateButton = (TextView)itemView.findViewById(R.id.btn_evaluate);
      }
      itemView.setTag(this);
    }
  }
}
