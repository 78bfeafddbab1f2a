/*
 * Builds and submits a service order for the product passed in the intent. Startup hides the
 * content, shows loading and fetches the user's default address. That result either fills in the
 * address and binds the service details, binds without an address for discount services, or forces
 * the user to add an address first. The user then adjusts quantity, address, appointment date and
 * time, and pay mode; these live in the service, address and payMode fields and in the view texts,
 * which the confirm click validates and posts. A successful create response becomes an OrderInfo
 * handed to OrderCreateSuccessActivity, and then this screen finishes.
 */
package com.lornedex.yanglao.publics.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.address.AddressAddActivity;
import com.lornedex.yanglao.publics.address.AddressSelectActivity;
import com.lornedex.yanglao.publics.common.DatePickerDialog;
import com.lornedex.yanglao.publics.common.DatePickerDialogFragment;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.model.Address;
import com.lornedex.yanglao.publics.model.ProductDetail;
import com.lornedex.yanglao.publics.model.UserProfile;
import com.lornedex.yanglao.publics.third.BabushkaText;
import com.lornedex.yanglao.publics.third.PriceFormatter;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.ui.widget.AmountView;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateActivity extends BackActivity implements View.OnClickListener, AmountView.OnAmountChangeListener {
  /**
   * Request codes that let onActivityResult tell the address picker apart from the add-address
   * screen.
   */
  private final int addressRequestCode = 1;
  private final int addAddressRequestCode = 2;

  private ProductDetail service;
  private Address address;
  /**
   * Selected payment: 1 is cash and 2 is Alipay, matching the radio handlers. -1 means none and is
   * posted as is when the service supports no payment mode.
   */
  private int payMode = -1;

  private View loadingLayout;
  private View contentLayout;
  private ImageView itemImage;
  private TextView itemNameView;
  private BabushkaText itemPriceView;
  private TextView itemQuantityView;
  private TextView itemDescView;
  private AmountView amountView;
  private View selectAddressButton;
  private View tipsSelectAddressView;
  private View addressInfoLayout;
  private TextView elderNameView;
  private TextView servicePhoneView;
  private TextView serviceAddressView;
  private View appointmentDateButton;
  private TextView appointmentDateView;
  private View appointmentTimeButton;
  private TextView appointmentTimeView;
  private EditText remarkEdit;
  private RadioButton alipayRadio;
  private RadioButton cashRadio;
  private View orderTotalLayout;
  private TextView orderTotalPriceView;
  private Button confirmButton;

  /**
   * Given to ViewStateHelper.showState when the address request fails; it clears the error state
   * and repeats the initial load.
   */
  View.OnClickListener retryListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      ViewStateHelper.hide(loadingLayout);
      setLoadingVisible(true);
      loadDefaultAddress();
    }
  };

  private void loadDefaultAddress() {
    // The unformatted template is passed as the request tag, so onResult matches this response by
    // the template no matter which type value was filled in.
    getRequest(buildDefaultAddressUrl(), "http://203.0.113.10:10390/api/address/default/my?type=%s");
  }

  private String buildDefaultAddressUrl() {
    // Discount services ask for the elder's default address. Other services fill the placeholder
    // with an empty string, which leaves the query ending in type=.
    return service.discountService
            ? String.format("http://203.0.113.10:10390/api/address/default/my?type=%s", AddressSelectActivity.AddressType.elder)
            : String.format("http://203.0.113.10:10390/api/address/default/my?type=%s", "");
  }

  private void applyPayModeState() {
    // Maps the service's paySupport to the radios and payMode. -1 disables both, 1 allows cash
    // only, 2 allows Alipay only, and 0 disables neither and preselects Alipay. Any other value
    // changes nothing, so payMode keeps its previous value.
    switch (service.paySupport) {
      case -1:
        payMode = -1;
        alipayRadio.setChecked(false);
        alipayRadio.setEnabled(false);
        cashRadio.setChecked(false);
        cashRadio.setEnabled(false);
        break;
      case 1:
        payMode = 1;
        cashRadio.setChecked(true);
        alipayRadio.setChecked(false);
        alipayRadio.setEnabled(false);
        break;
      case 2:
        payMode = 2;
        alipayRadio.setChecked(true);
        cashRadio.setChecked(false);
        cashRadio.setEnabled(false);
        break;
      case 0:
        payMode = 2;
        alipayRadio.setChecked(true);
        cashRadio.setChecked(false);
        break;
    }
  }

  private void bindServiceInfo() {
    // Discuss-price services hide the total with INVISIBLE rather than GONE, so the layout keeps
    // its space.
    if (service.isDiscussPrice) {
      orderTotalLayout.setVisibility(View.INVISIBLE);
      orderTotalPriceView.setVisibility(View.INVISIBLE);
    } else {
      orderTotalLayout.setVisibility(View.VISIBLE);
      orderTotalPriceView.setVisibility(View.VISIBLE);
    }
    PriceFormatter.format(this, itemPriceView, service.isDiscussPrice, service.price, service.unit);
    itemNameView.setText(service.name);
    itemDescView.setText(service.content);
    // Calling the listener with the current amount fills the quantity and total labels before the
    // user touches the stepper.
    onAmountChanged(amountView, amountView.getAmount());

    refreshAddressView();
    applyPayModeState();

    // The appointment date defaults to tomorrow, in line with the confirm click rejecting today's
    // date.
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, 1);
    appointmentDateView.setText(DateUtils.formatDate(cal.getTimeInMillis()));

    Glide.with(this).load(AppUtils.getMerchantFileUrl(service.thumbnailPath)).centerCrop().into(itemImage);

    // The content was hidden in initData and is revealed only once all of it is bound.
    contentLayout.setVisibility(View.VISIBLE);
  }

  private void refreshAddressView() {
    if (address == null) {
      addressInfoLayout.setVisibility(View.INVISIBLE);
      tipsSelectAddressView.setVisibility(View.VISIBLE);
    } else {
      elderNameView.setText(address.contactName);
      servicePhoneView.setText(address.phone);
      // The region's compact form and the detail are joined with no separator, the same way the
      // success screen's address string is built.
      serviceAddressView.setText(new StringBuilder(address.region.formatCompact())
              .append(address.detail));
      addressInfoLayout.setVisibility(View.VISIBLE);
      tipsSelectAddressView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
    if ("http://203.0.113.10:10390/api/address/default/my?type=%s".equals(url)) {
      setLoadingVisible(false);
      if (code == 200) {
        // A 200 response has three outcomes. A returned address is parsed and used. No address is
        // accepted for discount services, leaving the select-address tip shown, and confirm then
        // refuses to post until one is picked. Otherwise a non-cancelable dialog either opens the
        // add-address screen or closes this one.
        if (json.has("data") && !json.isNull("data")) {
          address = new Address(json.getJSONObject("data"));
          bindServiceInfo();
        } else if (service.discountService) {
          bindServiceInfo();
        } else {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setTitle("提示");
          builder.setMessage(R.string.dialog_msg_noaddress_set);
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              dialogInterface.dismiss();
              startActivityForResult(new Intent(OrderCreateActivity.this, AddressAddActivity.class), addAddressRequestCode);
            }
          });
          builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              dialogInterface.dismiss();
              finish();
            }
          });
          builder.show();
        }
      } else {
        ToastUtil.showBottomApiError(code, json);
        // Replaces the loading state with an error state whose retry reruns the load through
        // retryListener.
        ViewStateHelper.showState(0, false, loadingLayout, retryListener);
      }
    } else if ("http://203.0.113.10:10390/api/order/create".equals(url)) {
      setProgressVisible(false);
      if (code == 200) {
        trackEvent("order_create", "提交订单");

        // getJSONObject throws JSONException if data is absent, and that exception propagates out
        // of onResult.
        JSONObject data = json.getJSONObject("data");

        OrderCreateSuccessActivity.OrderInfo orderInfo = new OrderCreateSuccessActivity.OrderInfo();
        orderInfo.orderId = data.optString("id");
        orderInfo.orderNumber = data.optString("number");
        orderInfo.payMode = payMode;


        orderInfo.elderName = address.contactName;
        orderInfo.servicePhone = address.phone;
        orderInfo.serviceAddress = new StringBuilder(address.region.formatCompact()).append(address.detail).toString();
        orderInfo.serviceName = service.name;
        orderInfo.serviceTitle = service.name;
        orderInfo.servicePrice = service.price;
        // The total is recomputed locally the same way as the posted serviceTotalPrice; price 45.0
        // and amount 3 give 135.0.
        orderInfo.totalPrice = service.price * amountView.getAmount();
        orderInfo.hideTotal = service.isDiscussPrice;
        // The chosen date and time are joined with a space and given seconds for
        // DateUtils.parseToMillis, so a time of 09:30 becomes 09:30:00. If parsing fails, the
        // exception is only logged, appointmentTime stays 0, and the success screen still opens.
        String datetimeStr = new StringBuilder(appointmentDateView.getText().toString().trim())
                .append(" ")
                .append(appointmentTimeView.getText().toString().trim())
                .append(":00")
                .toString();
        try {
          orderInfo.appointmentTime = DateUtils.parseToMillis(datetimeStr);
        } catch (ParseException e) {
          e.printStackTrace();
        }

        Intent intent = new Intent(this, OrderCreateSuccessActivity.class);
        intent.putExtra("EXTRA_ORDER", orderInfo);
        startActivity(intent);

        // Finishing here removes the submitted form from the back stack.
        finish();
      } else {
        ToastUtil.showBottomApiError(code, json);
      }
    }
  }

  @Override
  public void onAmountChanged(View view, int amount) {
    // Shows the quantity as x3 for an amount of 3, and the total as amount times unit price
    // through the item_price format.
    itemQuantityView.setText(String.format("x%d", amount));
    orderTotalPriceView.setText(String.format(getString(R.string.item_price), amount * service.price));
  }

  @Override
  protected void handleIntent(Intent intent) {
    // service must be set here before initData, because the first address request already reads
    // service.discountService.
    service = (ProductDetail) intent.getSerializableExtra("EXTRA_SERVICE");
  }

  @Override
  protected void initData() {
    loadingLayout = findViewById(R.id.blankLayout);
    contentLayout = findViewById(R.id.contentLayout);
    // Content stays hidden until bindServiceInfo runs after the address response.
    contentLayout.setVisibility(View.INVISIBLE);
    itemImage = (ImageView) findViewById(R.id.iv_itemImage);
    itemNameView = (TextView) findViewById(R.id.tv_itemName);
    itemPriceView = (BabushkaText) findViewById(R.id.tv_itemPrice);
    itemQuantityView = (TextView) findViewById(R.id.tv_itemQuantity);
    itemDescView = (TextView) findViewById(R.id.tv_itemDesc);
    amountView = (AmountView) findViewById(R.id.amountView);
    selectAddressButton = findViewById(R.id.btn_selectAddress);
    tipsSelectAddressView = findViewById(R.id.tv_tipsSelectAddress);
    addressInfoLayout = findViewById(R.id.addressInfoLayout);
    elderNameView = (TextView) findViewById(R.id.tv_elderName);
    servicePhoneView = (TextView) findViewById(R.id.tv_servicePhone);
    serviceAddressView = (TextView) findViewById(R.id.tv_serviceAddress);
    appointmentDateButton = findViewById(R.id.btn_selectAppointmentDate);
    appointmentDateView = (TextView) findViewById(R.id.tv_appointmentDate);
    appointmentTimeButton = findViewById(R.id.btn_selectAppointmentTime);
    appointmentTimeView = (TextView) findViewById(R.id.tv_appointmentTime);
    remarkEdit = (EditText) findViewById(R.id.edt_remark);
    alipayRadio = (RadioButton) findViewById(R.id.rb_pay_alipay);
    cashRadio = (RadioButton) findViewById(R.id.rb_pay_cash);
    orderTotalLayout = findViewById(R.id.orderTotal);
    orderTotalPriceView = (TextView) findViewById(R.id.tv_orderTotalPrice);
    confirmButton = (Button) findViewById(R.id.btn_confirm);

    amountView.setOnAmountChangeListener(this);
    selectAddressButton.setOnClickListener(this);
    appointmentDateButton.setOnClickListener(this);
    appointmentTimeButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    alipayRadio.setOnClickListener(this);
    cashRadio.setOnClickListener(this);

    // Initial load: hide any empty or error state, show the loading indicator, then fetch the
    // default address.
    ViewStateHelper.hide(loadingLayout);
    setLoadingVisible(true);
    loadDefaultAddress();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_order_create;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case addressRequestCode:
        // A cancelled pick, or a result without data, keeps the previously selected address.
        if (resultCode == RESULT_OK) {
          if (data != null) {
            address = (Address) data.getSerializableExtra("EXTRA_ADDRESS");
            refreshAddressView();
          }
        }
        break;
      case addAddressRequestCode:
        // After an address is added, the default address is fetched again through the same loading
        // flow. Leaving the add screen without RESULT_OK closes this form too.
        if (resultCode == RESULT_OK) {
          ViewStateHelper.hide(loadingLayout);
          setLoadingVisible(true);
          loadDefaultAddress();
        } else {
          finish();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_selectAddress:
        // The current address is passed along. Discount services also pass the elder address type,
        // matching the default-address request.
        Intent intent = new Intent(this, AddressSelectActivity.class);
        intent.putExtra("EXTRA_ADDRESS", address);
        if (service.discountService) {
          intent.putExtra("EXTRA_TYPE", AddressSelectActivity.AddressType.elder);
        }
        startActivityForResult(intent, addressRequestCode);
        break;
      case R.id.btn_selectAppointmentDate: {
        String date = appointmentDateView.getText().toString().trim();

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", "预约日期");
        // The picker receives the current date text and the PARAM_MIN_TOMORROW flag. The selected
        // date string is written back to the label unchanged, and the confirm click checks it
        // again.
        bundle.putBoolean("PARAM_MIN_TOMORROW", true);
        bundle.putString("date", date);
        fragment.setArguments(bundle);
        fragment.setListener(new DatePickerDialog.OnDateSelectedListener() {
          @Override
          public void onDateSelected(String date, boolean isClear) {
            appointmentDateView.setText(date);
          }
        });
        fragment.show(getSupportFragmentManager(), "datePicker");
        // executePendingTransactions makes the show take effect immediately, instead of when the
        // queued transaction is next processed.
        getSupportFragmentManager().executePendingTransactions();
        break;
      }
      case R.id.btn_selectAppointmentTime: {
        String time = appointmentTimeView.getText().toString().trim();

        TimePickerDialogFragment fragment = new TimePickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", "预约时间");
        bundle.putString("time", time);
        fragment.setArguments(bundle);
        fragment.setCallback(new TimePickerDialog.OnTimeSelectListener() {
          @Override
          public void onTimeSelected(String timeString, boolean cleared) {
            appointmentTimeView.setText(timeString);
          }
        });
        fragment.show(getSupportFragmentManager(), "timePicker");
        getSupportFragmentManager().executePendingTransactions();
        break;
      }
      case R.id.rb_pay_alipay:
        // Radio clicks set payMode and keep the two buttons mutually exclusive by hand.
        payMode = 2;
        alipayRadio.setChecked(true);
        cashRadio.setChecked(false);
        break;
      case R.id.rb_pay_cash:
        payMode = 1;
        alipayRadio.setChecked(false);
        cashRadio.setChecked(true);
        break;
      case R.id.btn_confirm:
        // Checks run in order: login, address, non-empty date and time, then a date that is not
        // today. The first failing check shows its message, and nothing is posted.
        if (!UserProfile.isLoggedIn()) {
          AppUtils.gotoLogin(this);
        } else {
          if (address == null) {
            ToastUtil.showCenter("请选择收货地址");
          } else {
            String date = appointmentDateView.getText().toString().trim();
            String time = appointmentTimeView.getText().toString().trim();
            if (date.length() == 0 || time.length() == 0) {
              ToastUtil.showCenter("请选择预约时间");
            } else if (DateUtils.isToday(date)) {
              ToastUtil.showCenter("请至少提前一天预约");
            } else {
              String remark = remarkEdit.getText().toString().trim();

              showProgress(R.string.waiting);

              RequestParams params = new RequestParams();
              params.put("serviceId", service.id);
              params.put("servicePrice", service.price);
              params.put("serviceQuantity", amountView.getAmount());
              // The server gets unit price, quantity and their product; 45.0 x 3 sends 135.0 as
              // serviceTotalPrice.
              params.put("serviceTotalPrice", service.price * amountView.getAmount());
              params.put("addressId", address.addressId);
              params.put("merchantId", service.merchant.id);
              // Sent as date, a space and time, without the seconds that the success screen
              // appends for parsing.
              params.put("time", date + " " + time);
              params.put("placeOrderRemark", remark);
              params.put("payMode", payMode);
              postRequest("http://203.0.113.10:10390/api/order/create", params, "http://203.0.113.10:10390/api/order/create");
            }
          }
        }

        break;
    }
  }
}
