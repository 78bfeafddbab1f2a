/*
 * Shows a summary of the order passed in the intent and lets the user submit a reason for
 * cancelling it. handleIntent stores the order, initData binds the views and renders the order
 * through showOrder, and a click on the submit button validates the reason and posts it with the
 * order id. onResult matches the cancel response by the same tag string given to postRequest. On
 * success it reports RESULT_OK to the caller and closes the screen, either at once or after a
 * dialog for orders whose payType and payState are both 2.
 */
package com.lornedex.yanglao.publics.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.model.ServiceModels;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class OrderCancelActivity extends BackActivity implements View.OnClickListener {

  private TextView merchantNameView;
  private TextView itemCountView;
  private TextView totalPriceView;
  private EditText reasonEdit;
  private Button submitButton;

  /**
   * Set only from the EXTRA_ORDER extra. showOrder and onClick dereference it, so it must be
   * present before initData runs.
   */
  private ServiceModels.MerchantOrderDetail order;
  private OrderItemsBinder itemsBinder;

  private void showOrder() {
    merchantNameView.setText(order.merchant.name);

    if ("commodity".equals(order.type)) {
      totalPriceView.setVisibility(View.VISIBLE);
      itemCountView.setText(String.format("共%d件商品 合计:", order.quantity));
      totalPriceView.setText(String.format(getString(R.string.item_price), order.totalPrice));
    } else {
      itemCountView.setText(String.format("共%d件商品 合计:", order.quantity));
      totalPriceView.setText(String.format(getString(R.string.item_price), order.totalPrice));

      // For non-commodity orders, only the first product's discussPrice flag decides whether the
      // total is shown. When that flag is set, the label drops the trailing 合计:, so quantity 3
      // gives 共3件商品. An empty product list leaves the total's visibility as the layout defined it.
      if (!order.products.isEmpty()) {
        if (order.products.get(0).discussPrice) {
          totalPriceView.setVisibility(View.GONE);
          itemCountView.setText(String.format("共%d件商品", order.quantity));
        } else {
          totalPriceView.setVisibility(View.VISIBLE);
        }
      }
    }
    updateGoodsList();
  }

  private void updateGoodsList() {
    // The binder is created once and reused, so later calls only rebind the product list.
    if (itemsBinder == null) {
      itemsBinder = new OrderItemsBinder(this);
    }
    itemsBinder.showItems(order.products);
  }

  @Override
  public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) {
    if ("http://203.0.113.10:10390/api/order/cancel".equals(url)) {
      setProgressVisible(false);
      if (code == 200) {
        // Set before either finishing path, so the calling screen sees success whenever the server
        // returns 200.
        setResult(Activity.RESULT_OK);

        if (order.payType == 2 && order.payState == 2) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setTitle("提示");
          builder.setMessage("取消订单成功\n我们将在2-7个工作日内将款项退回到您的支付宝账户");
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              dialogInterface.dismiss();
              finish();
            }
          });
          builder.show();
        } else {
          ToastUtil.showCenter("取消订单成功");
          finish();
        }
      } else {
        // On failure the screen stays open with the typed reason intact, so the user can submit
        // again.
        ToastUtil.showBottomApiError(code, json);
      }
    }
  }

  @Override
  protected void handleIntent(Intent intent) {
    order = (ServiceModels.MerchantOrderDetail) intent.getSerializableExtra("EXTRA_ORDER");
  }

  @Override
  protected void initData() {
    merchantNameView = (TextView) findViewById(R.id.tv_merchantName);
    itemCountView = (TextView) findViewById(R.id.tv_itemCount);
    totalPriceView = (TextView) findViewById(R.id.tv_orderTotalPrice);
    reasonEdit = (EditText) findViewById(R.id.edt_reason);
    submitButton = (Button) findViewById(R.id.btn_submit);

    submitButton.setOnClickListener(this);

    showOrder();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_order_cancel;
  }

  @Override
  public void onClick(View view) {
    // Only the submit button is registered with this listener, so the view id is not checked. The
    // reason is trimmed first: whitespace-only text counts as empty, and up to 300 characters are
    // accepted.
    String reason = reasonEdit.getText().toString().trim();
    if (reason.length() == 0) {
      ToastUtil.showBottom("取消订单理由不能为空");
    } else if (reason.length() > 300) {
      ToastUtil.showBottom("取消订单理由太长");
    } else {
      showProgress(R.string.waiting);

      RequestParams params = new RequestParams();
      params.put("orderId", order.orderId);
      params.put("reason", reason);

      postRequest("http://203.0.113.10:10390/api/order/cancel", params, "http://203.0.113.10:10390/api/order/cancel");
    }
  }
}
