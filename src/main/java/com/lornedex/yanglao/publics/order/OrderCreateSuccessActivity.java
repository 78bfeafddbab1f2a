/*
 * Hosts the confirmation screen shown after an order is placed, choosing one fragment by order
 * type and, for service orders, by pay mode. handleIntent reads the OrderInfo and an optional
 * OrderType, and falls back to SERVICE_ORDER when none is given. onPostCreate puts the chosen
 * fragment into the content frame under the tag Fragment and hands it the same OrderInfo as its
 * argument.
 */
package com.lornedex.yanglao.publics.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.carecenter.supermarket.OrderCreateSuccessFragment;
import com.lornedex.yanglao.publics.ui.BackActivity;

import java.io.Serializable;

public class OrderCreateSuccessActivity extends BackActivity {
  private OrderInfo orderInfo;
  private OrderType orderType;

  @Override
  protected void handleIntent(Intent intent) {
    orderInfo = (OrderInfo) intent.getSerializableExtra("EXTRA_ORDER");

    orderType = (OrderType) intent.getSerializableExtra("EXTRA_TYPE");

    if (orderType == null) {
      orderType = OrderType.SERVICE_ORDER;
    }
  }

  @Override
  protected void initData() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.content_frame;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    FragmentManager fm = getSupportFragmentManager();
    // A fragment already registered under the tag, as after recreation, is kept instead of being
    // added again.
    Fragment fragment = fm.findFragmentByTag("Fragment");
    if (fragment == null) {
      if (orderType == OrderType.SUPERMARKET_ORDER) {
        fragment = new OrderCreateSuccessFragment();
      } else if (orderType == OrderType.SERVICE_ORDER) {
        // Service orders with payMode 1 get the cash fragment and those with 2 get the Alipay
        // fragment. Any other value leaves fragment null, so nothing is added and the frame stays
        // empty.
        if (orderInfo.payMode == 1) {
          fragment = new OrderCreateSuccessCashFragment();
        } else if (orderInfo.payMode == 2) {
          fragment = new OrderCreateSuccessAlipayFragment();
        }
      }

      if (fragment != null) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_ORDER", orderInfo);
        fragment.setArguments(arguments);

        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.content_frame, fragment, "Fragment");
        tx.commit();
      }
    }
  }

  public enum OrderType {
    SERVICE_ORDER, SUPERMARKET_ORDER
  }

  /**
   * Serializable payload carried in the EXTRA_ORDER extra and in fragment arguments.
   * appointmentTime comes from DateUtils.parseToMillis and stays 0 when the appointment string
   * could not be parsed.
   */
  public static class OrderInfo implements Serializable {
    public String orderId;
    public String orderNumber;
    public int payMode;
    public String elderName;
    public String servicePhone;
    public String serviceAddress;
    public String serviceName;
    public String serviceTitle;
    public double servicePrice;
    public double totalPrice;
    public boolean hideTotal;
    public long appointmentTime;
  }
}
