/*
 * Shows the confirmation for a newly created order paid in cash. It has no network request or
 * payment step. initViews finds the views, wires the two buttons and binds the order from the
 * "EXTRA_ORDER" argument once. The state text is always the waiting-for-acceptance message and the
 * pay mode is always cash.
 */
package com.lornedex.yanglao.publics.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;

public class OrderCreateSuccessCashFragment extends BaseFragment implements View.OnClickListener {
    private OrderCreateSuccessActivity.OrderInfo order;

    private TextView stateText;
    private TextView addressNameText, addressPhoneText, addressDetailText;
    private TextView totalPriceText;
    private TextView payModeText;
    private TextView appointmentTimeText;
    private Button orderDetailButton, indexButton;

    /**
     * Nothing here depends on a pay status, so this bind runs once from initViews and is never
     * refreshed.
     */
    private void bindOrderInfo() {
        addressNameText.setText(order.elderName);
        addressPhoneText.setText(order.servicePhone);
        addressDetailText.setText(order.serviceAddress);

        // With hideTotal set, a fixed face-to-face price resource replaces the formatted
        // totalPrice.
        if (order.hideTotal){
            totalPriceText.setText(R.string.price_face2face);
        }else {
            totalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
        }

        appointmentTimeText.setText(DateUtils.formatChineseDateTime(order.appointmentTime));
        stateText.setText("您的服务正在等待接单");
        payModeText.setText(R.string.pay_mode_cash);
    }


    @Override
    protected void handleArguments(Bundle args) {
        order = (OrderCreateSuccessActivity.OrderInfo) args.getSerializable("EXTRA_ORDER");
    }

    @Override
    protected void initViews() {
        stateText = (TextView)findViewById(R.id.tv_state);

        addressNameText = (TextView)findViewById(R.id.tv_addressName);
        addressPhoneText = (TextView)findViewById(R.id.tv_addressPhone);
        addressDetailText = (TextView)findViewById(R.id.tv_addressDetail);
        totalPriceText = (TextView)findViewById(R.id.tv_orderTotalPrice);
        payModeText = (TextView) findViewById(R.id.tv_payMode);
        appointmentTimeText = (TextView) findViewById(R.id.tv_appointmentTime);

        orderDetailButton = (Button) findViewById(R.id.btn_orderDetail);
        indexButton = (Button) findViewById(R.id.btn_index);
        orderDetailButton.setOnClickListener(this);
        indexButton.setOnClickListener(this);

        // Called last, so every view field is already assigned when bindOrderInfo writes to it.
        bindOrderInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_create_success_cash;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_orderDetail: {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("EXTRA_ID", this.order.orderId);
                startActivity(intent);
                // The host activity is finished after opening the order detail, so backing out of
                // the detail does not return to this confirmation.
                getActivity().finish();
                break;
            }
            case R.id.btn_index: {
                // Unlike the detail branch, this one does not finish the host activity itself.
                AppUtils.intentToMain(getContext());
                break;
            }
            default:
                break;
        }
    }
}
