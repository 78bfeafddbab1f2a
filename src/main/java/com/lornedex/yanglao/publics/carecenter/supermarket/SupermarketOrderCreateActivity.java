/*
 * Lets the user review supermarket cart items, choose a delivery address and an optional health
 * card, and submit an order. On start it loads the default address from the server, unless saved
 * state already holds one. Only once an address is known does bindContent attach the header, the
 * footer with the address, card and remark fields, and the item adapter. Quantity changes and
 * swipe deletions edit cartItems in place and recompute the totals, and back navigation hands the
 * edited list to the caller. The address and card pickers return through onActivityResult, and a
 * 200 reply to the order post opens the success screen.
 */
package com.lornedex.yanglao.publics.carecenter.supermarket;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.address.AddressAddActivity;
import com.lornedex.yanglao.publics.address.AddressSelectActivity;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.Address;
import com.lornedex.yanglao.publics.model.Commodity;
import com.lornedex.yanglao.publics.model.HealthData;
import com.lornedex.yanglao.publics.model.MerchantBrief;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.order.OrderCreateSuccessActivity;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.AmountView;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.lornedex.yanglao.publics.util.ViewUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupermarketOrderCreateActivity extends BackActivity implements SwipeMenuListView.OnMenuItemClickListener {

  /**
   * Request codes that onActivityResult switches on; each picker screen is started with one of
   * these three.
   */
  private final int selectAddressRequest = 1;
  private final int addAddressRequest = 2;
  private final int healthCardRequest = 3;
  private Address address;
  private MerchantBrief supermarket;
  private HealthData.Contact healthCard;
  /**
   * Remark carried across a state restore into remarkEdit; the remark actually submitted is read
   * from remarkEdit, not from this field.
   */
  private String remark = "";
  /**
   * Replaced by the list from the starting intent and again on restore; quantity changes and
   * deletions edit these objects in place.
   */
  private ArrayList<Commodity> cartItems = new ArrayList<>();

  private View blankLayout;
  private View contentLayout;
  private SwipeMenuListView listView;
  private TextView itemCountText;
  private TextView totalPriceText;
  private Button confirmButton;

  /**
   * Assigned in addFooter, so they stay null until bindContent has run; showAddress and
   * showCardNumber depend on that.
   */
  private TextView addressNameText;
  private TextView addressPhoneText;
  private TextView cardNumberText;

  private EditText remarkEdit;

  // Loads the user's default delivery address; the unformatted URL is the request tag.
  private void loadDefaultAddress() {
    getRequest(String.format("http://203.0.113.10:10390/api/address/default/my?type=%s", "") ,"http://203.0.113.10:10390/api/address/default/my?type=%s");
  }

  View.OnClickListener confirmListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Checks run in order: login, non-empty cart, then address. The first failure stops the
      // click with no request sent.
      if (!UserProfile.isLoggedIn()) {
        AppUtils.gotoLogin(SupermarketOrderCreateActivity.this);
        return;
      }

      if(cartItems.isEmpty()) {
        ToastUtil.showCenter("购买商品为空");
        return;
      }

      if(address == null) {
        ToastUtil.showCenter("请选择收货地址");
        return;
      }

      // This local remark shadows the field of the same name, so the field is not updated by
      // submission.
      String remark = remarkEdit.getText().toString().trim();

      try {
        showProgress(R.string.waiting);
        RequestParams params = new RequestParams();
        String url = "http://203.0.113.10:10390/api/supermarket/order/create";
        params.put("addressId", address.addressId);
        params.put("remark", remark);
        // Pay mode 2 is also written into the OrderInfo on success, so the two values must change
        // together.
        params.put("payMode", 2);
        // Items go as one JSON string built by buildItemsJson, not as separate parameters.
        params.put("items", buildItemsJson());
        if (healthCard != null) {
          params.put("healthcardNumber", healthCard.number);
        }
        // The last argument is the URL itself, which is the string onResult compares against to
        // route the reply.
        postRequest(url, params, url);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
    // The reply is routed by comparing against the unformatted URL that loadDefaultAddress passes
    // as its tag.
    if("http://203.0.113.10:10390/api/address/default/my?type=%s".equals(url)) {
      setLoadingVisible(false);
      if (code == 200) {
        // A 200 reply with a missing or null data field means the user has no default address, so
        // the dialog below asks them to add one.
        if (json.has("data") && !json.isNull("data")) {
          address = new Address(json.getJSONObject("data"));
          bindContent();
        } else {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          // Not cancelable, so the user must pick one of the two buttons: add an address (reloaded
          // in onActivityResult) or leave the screen.
          builder.setCancelable(false);
          builder.setTitle("提示");
          builder.setMessage(R.string.dialog_msg_noaddress_set);
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              Intent intent = new Intent(SupermarketOrderCreateActivity.this, AddressAddActivity.class);
              startActivityForResult(intent, addAddressRequest);
            }
          });
          builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              finish();
            }
          });
          builder.show();
        }
      } else {
        ToastUtil.showBottomApiError(code, json);
        // On failure the blank layout offers retryListener, which repeats the address load.
        ViewStateHelper.showState(0, false, blankLayout, retryListener);
      }
    } else if("http://203.0.113.10:10390/api/supermarket/order/create".equals(url)) {
      setProgressVisible(false);
      if (code == 200) {
        // The order id and number come from the reply; the contact, item names and price are
        // filled from local state at this moment.
        JSONObject data = json.getJSONObject("data");
        OrderCreateSuccessActivity.OrderInfo info = new OrderCreateSuccessActivity.OrderInfo();
        info.orderId = data.optString("id");
        info.orderNumber = data.optString("number");
        info.payMode = 2;
        info.elderName = address.contactName;
        info.servicePhone = address.phone;
        info.serviceTitle = joinItemNames(";");
        info.totalPrice = totalPrice();
        // RESULT_OK is set with no intent data, unlike onBackPressed, which also returns the cart
        // list.
        setResult(RESULT_OK);
        Intent intent = new Intent(this, OrderCreateSuccessActivity.class);
        intent.putExtra("EXTRA_ORDER", info);
        intent.putExtra("EXTRA_TYPE", OrderCreateSuccessActivity.OrderType.SUPERMARKET_ORDER);
        startActivity(intent);
        finish();
      } else {
        ToastUtil.showBottomApiError(code, json);
      }
    }
  }

  /**
   * Hides the blank state and restarts the default address load, the same steps as after a
   * successful address add.
   */
  View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ViewStateHelper.hide(blankLayout);
      setLoadingVisible(true);
      loadDefaultAddress();
    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.activity_supermarket_order_create;
  }

  @Override
  protected void initData() {
    blankLayout = findViewById(R.id.blankLayout);
    contentLayout = findViewById(R.id.contentLayout);
    // Kept invisible until bindContent shows it, so the list does not appear before an address is
    // loaded.
    contentLayout.setVisibility(View.INVISIBLE);
    listView = (SwipeMenuListView) findViewById(R.id.listView);
    listView.setMenuCreator(menuCreator);
    listView.setOnMenuItemClickListener(this);
    itemCountText = (TextView) findViewById(R.id.tv_itemCount);
    totalPriceText = (TextView) findViewById(R.id.tv_orderTotalPrice);
    confirmButton = (Button) findViewById(R.id.btn_confirm);
    confirmButton.setOnClickListener(confirmListener);
  }

  BaseAdapter itemAdapter = new BaseAdapter() {

    // One listener is shared by all rows. It finds the row's Commodity through the amount view's
    // tag, which getView resets on each bind, so recycled rows update the right item.
    AmountView.OnAmountChangeListener amountChangeListener = new AmountView.OnAmountChangeListener() {
      @Override
      public void onAmountChanged(View view, int amount) {
        Commodity com = (Commodity) view.getTag();
        if (com != null) {
          // Writing the quantity into the shared Commodity is what later feeds totalCount,
          // totalPrice, buildItemsJson and the list sent back.
          com.quantity = amount;
          notifyDataSetChanged();
          refreshTotals();
        }
      }
    };

    @Override
    public int getCount() {
      return cartItems.size();
    }

    @Override
    public Object getItem(int position) {
      return getCommodity(position);
    }

    public Commodity getCommodity(int position) {
      return cartItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // The listener is attached only when a row is first inflated; recycled rows keep it and just
      // get a new tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.activity_supermarket_order_create_item, parent, false);
        holder = new ViewHolder(convertView);
        holder.amountView.setOnAmountChangeListener(amountChangeListener);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      Commodity item = getCommodity(position);
      holder.nameText.setText(item.name);
      PriceFormatter.format(SupermarketOrderCreateActivity.this, holder.priceText, item.currentPrice, item.unit);
      holder.quantityText.setText(String.format("x%d", item.quantity));
      // The tag must be set before setAmount so that the shared listener resolves this row's item.
      holder.amountView.setTag(item);
      holder.amountView.setAmount(item.quantity);
      Glide.with(SupermarketOrderCreateActivity.this).load(AppUtils.getMerchantImageUrl(item.thumbnailPath)).centerCrop().into(holder.iconView);
      return convertView;
    }
  };

  private void addHeader() {
    View view = inflater.inflate(R.layout.activity_supermarket_order_create_head, null);
    // Passing false makes the header not selectable as a list item.
    listView.addHeaderView(view, null, false);
  }

  View.OnClickListener selectAddressListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(SupermarketOrderCreateActivity.this, AddressSelectActivity.class);
      // The current address is passed in so the picker can show the present choice.
      intent.putExtra("EXTRA_ADDRESS", address);
      startActivityForResult(intent, selectAddressRequest);
    }
  };

  View.OnClickListener healthCardListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(SupermarketOrderCreateActivity.this, UseHealthCardActivity.class);
      // The current card, possibly null, is passed so the card screen can prefill its number.
      intent.putExtra("EXTRA_HEALTHCARD", healthCard);
      startActivityForResult(intent, healthCardRequest);
    }
  };

  /**
   * Builds the footer and keeps references to its address, card and remark views. It reads
   * supermarket and address, so both must be set before it runs.
   */
  private void addFooter() {
    View view = inflater.inflate(R.layout.activity_supermarket_order_create_foot, null);
    TextView phoneText = (TextView) view.findViewById(R.id.tv_supermarketPhone);
    TextView addressText = (TextView) view.findViewById(R.id.tv_supermarketAddress);
    addressNameText = (TextView) view.findViewById(R.id.tv_addressName);
    addressPhoneText = (TextView) view.findViewById(R.id.tv_addressPhone);

    View selectAddressButton = view.findViewById(R.id.btn_selectAddress);
    selectAddressButton.setOnClickListener(selectAddressListener);

    cardNumberText = (TextView) view.findViewById(R.id.tv_cardNumber);
    View cardChooseButton = view.findViewById(R.id.btn_useHealthcard);
    cardChooseButton.setOnClickListener(healthCardListener);

    remarkEdit = (EditText) view.findViewById(R.id.edt_remark);

    phoneText.setText(String.format("联系方式：%s", supermarket.contact));
    addressText.setText(supermarket.address);

    showAddress();

    showCardNumber();

    // Restores any remark saved by onSaveInstanceState; it is empty on a fresh start.
    remarkEdit.setText(remark);

    listView.addFooterView(view, null, false);
  }

  /**
   * Requires address to be non-null; it is only reached after an address has been loaded, restored
   * or picked.
   */
  private void showAddress() {
    addressNameText.setText(address.contactName);
    addressPhoneText.setText(address.phone);
  }

  private void showCardNumber() {
    if (healthCard == null) {
      cardNumberText.setText("");
    } else {
      cardNumberText.setText(healthCard.number);
    }
  }

  @Override
  protected void handleIntent(Intent intent) {
    supermarket = (MerchantBrief) intent.getSerializableExtra("EXTRA_SUPERMARKET");
    // Replaces the empty default list with the caller's cart; onPostCreate may replace it again
    // from saved state.
    cartItems = (ArrayList<Commodity>) intent.getSerializableExtra("EXTRA_ITEMS");
  }

  /**
   * Adds the header and footer before setAdapter and then refreshes the totals, so the count and
   * price match cartItems when the content is first shown.
   */
  private void bindContent() {
    addHeader();
    addFooter();
    listView.setAdapter(itemAdapter);
    refreshTotals();
    contentLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case selectAddressRequest:
        // A cancelled pick or a reply with no data keeps the current address.
        if (resultCode == RESULT_OK && data != null) {
          address = (Address) data.getSerializableExtra("EXTRA_ADDRESS");
          showAddress();
        }
        break;

      case addAddressRequest:
        // A newly added address is fetched again through the default address request. Backing out
        // without adding finishes the screen, because there is still no address to order with.
        if (resultCode == RESULT_OK) {
          ViewStateHelper.hide(blankLayout);
          setLoadingVisible(true);
          loadDefaultAddress();
        } else {
          finish();
        }
        break;

      case healthCardRequest:
        if (resultCode == RESULT_OK) {
          // The card screen returns OK with no data when its number field is blank, which clears
          // the selected card.
          if (data == null) {
            healthCard =null;
          } else {
            healthCard = (HealthData.Contact) data.getSerializableExtra("EXTRA_HEALTHCARD");
          }
          showCardNumber();
        }
        break;
    }
  }

  private void refreshTotals() {
    itemCountText.setText("" + totalCount());
    // The price is formatted with the item_price string resource.
    totalPriceText.setText(String.format(getString(R.string.item_price), totalPrice()));
  }

  /**
   * Serialises each item as id and quantity, for example a quantity of 2 gives
   * [{"id":…,"quantity":2}]; an empty cart gives "[]".
   */
  private String buildItemsJson() throws JSONException {
    JSONArray array = new JSONArray();
    for (Commodity item : cartItems) {
      JSONObject object = new JSONObject();
      object.put("id", item.id);
      object.put("quantity", item.quantity);
      array.put(object);
    }
    return array.toString();
  }

  /**
   * Names are joined with the separator between them only, so "A" and "B" with ";" give "A;B", and
   * an empty cart gives "".
   */
  private String joinItemNames(String separator) {
    StringBuilder sb = new StringBuilder();
    boolean isFirst = true;
    for (Commodity item : cartItems) {
      if (isFirst) {
        isFirst = false;
      } else {
        sb.append(separator);
      }
      sb.append(item.name);
    }
    return sb.toString();
  }

  /**
   * Sums quantities rather than counting entries: two items with quantities 2 and 1 give 3.
   */
  private int totalCount() {
    int count = 0;
    for (Commodity item : cartItems) {
      count += item.quantity;
    }
    return count;
  }

  /**
   * Sums quantity times unit price as a double: 2 × 3.5 plus 1 × 10.0 gives 17.0.
   */
  private double totalPrice() {
    double amount = 0.0d;
    for (Commodity item : cartItems) {
      amount += item.quantity * item.currentPrice;
    }
    return amount;
  }

  /**
   * Every row gets a single red delete item 80dp wide, which is why onMenuItemClick only handles
   * index 0.
   */
  SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
    @Override
    public void create(SwipeMenu menu) {
      SwipeMenuItem menuItem = new SwipeMenuItem(
          getApplicationContext());
      menuItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
          0x3F, 0x25)));
      menuItem.setWidth(ViewUtil.dp2px(getApplicationContext(), 80.0F));
      menuItem.setTitle("删除");
      menuItem.setTitleSize(17);
      menuItem.setTitleColor(Color.WHITE);
      menu.addMenuItem(menuItem);
    }
  };

  @Override
  public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
    switch (index) {
      case 0:
        // The item is captured before the dialog opens, so the confirmed removal targets this
        // object by reference rather than by a position that may have changed.
        final Commodity commodity = cartItems.get(position);
        showAlert("提示", "确定删除该商品？", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            cartItems.remove(commodity);
            itemAdapter.notifyDataSetChanged();
            refreshTotals();
            // Deleting the last item leaves the screen through onBackPressed, which returns the
            // empty list to the caller.
            if (cartItems.isEmpty()) {
              onBackPressed();
            }
          }
        });
        break;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent();
    // The caller gets the edited cart, with quantities and deletions, every time the user leaves
    // this way.
    intent.putExtra("EXTRA_ITEMS", cartItems);
    setResult(RESULT_OK, intent);
    super.onBackPressed();
  }

  static class ViewHolder {
    ImageView iconView;
    TextView nameText;
    BabushkaText priceText;
    TextView quantityText;
    AmountView amountView;

    public ViewHolder(View view) {
      iconView = (ImageView) view.findViewById(R.id.iv_itemImage);
      nameText = (TextView) view.findViewById(R.id.tv_itemName);
      priceText = (BabushkaText) view.findViewById(R.id.tv_itemPrice);
      // Gives the price view an initial zero format before any item is bound.
      PriceFormatter.format(view.getContext(), priceText, 0.0, "");
      quantityText = (TextView) view.findViewById(R.id.tv_itemQuantity);
      amountView = (AmountView) view.findViewById(R.id.amountView);
      // The holder stores itself as the row's tag, which getView reads back when a row is
      // recycled.
      view.setTag(this);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    ViewStateHelper.hide(blankLayout);
    // A restored address skips the network load and binds the content directly; without one, the
    // default address is loaded again.
    if (savedInstanceState!= null) {
      healthCard = (HealthData.Contact) savedInstanceState.getSerializable("healthCard");
      address = (Address) savedInstanceState.getSerializable("address");
      cartItems = (ArrayList<Commodity>) savedInstanceState.getSerializable("data");
      remark = savedInstanceState.getString("remark");
      if (address != null) {
        setLoadingVisible(false);
        bindContent();
        return;
      }
    }
    setLoadingVisible(true);
    loadDefaultAddress();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The cart is always saved, but the address, card and remark only when an address exists,
    // because remarkEdit exists only after bindContent and bindContent needs an address.
    outState.putSerializable("data", cartItems);
    if (address != null) {
      if (healthCard != null) {
        outState.putSerializable("healthCard", healthCard);
      }

      outState.putSerializable("address", address);
      outState.putString("remark", remarkEdit.getText().toString());
    }
  }

}
