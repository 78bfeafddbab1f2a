/*
 * Shows the confirmation for a newly created order paid through Alipay, and starts the payment on
 * a fresh start. initViews binds the order from the fragment arguments, then opens PayActivity
 * with request code 1. When PayActivity returns RESULT_OK, the fragment hides its content, asks
 * the server for the order's pay status and rebinds the views with it. A failed status request
 * shows a blank state whose click listener repeats the request. payStatus is the only value kept
 * across recreation.
 */
package com.lornedex.yanglao.publics.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.ApiUrls;
import com.lornedex.yanglao.publics.common.ViewStateHelper;
import com.lornedex.yanglao.publics.pay.PayActivity;
import com.lornedex.yanglao.publics.ui.BaseFragment;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.DateUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateSuccessAlipayFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "EXTRA_ORDER" argument in handleArguments; initViews binds it right away, so
     * it has to be set before the views are built.
     */
    private OrderCreateSuccessActivity.OrderInfo order;
    /**
     * Decides whether initViews opens PayActivity; onCreate clears it on restore, so recreating
     * the fragment does not open a second payment screen.
     */
    private boolean shouldStartPay = true;

    private View blankView;
    private View contentView;
    private TextView stateText;

    private TextView addressNameText, addressPhoneText, addressDetailText;
    private TextView totalPriceText;
    private TextView payModeText;
    private TextView payStateText;
    private TextView appointmentTimeText;
    private Button orderDetailButton, indexButton;

    // 1 = not paid, 2 = paid
    private int payStatus = 1;

    /**
     * Retry action given to the blank state after a failed status request: it hides the blank
     * view, shows loading and sends the same request again.
     */
    View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            requestOrderStatus();
        }
    };

    /**
     * The same URL template is used in the format call and as the tag, so onResult can tell this
     * reply apart by comparing with ApiUrls.PayUrls.payStatusUrl.
     */
    private void requestOrderStatus() {
        getRequest(String.format(ApiUrls.PayUrls.payStatusUrl, order.orderId), ApiUrls.PayUrls.payStatusUrl);
    }

    /**
     * Fills every field from order and payStatus, then turns loading off and reveals contentView,
     * so it also ends each successful status refresh.
     */
    private void showOrderInfo() {
        addressNameText.setText(order.elderName);
        addressPhoneText.setText(order.servicePhone);
        addressDetailText.setText(order.serviceAddress);

        if (order.hideTotal){
            totalPriceText.setText(R.string.price_face2face);
        }else {
            totalPriceText.setText(String.format(getString(R.string.item_price), order.totalPrice));
        }
        appointmentTimeText.setText(DateUtils.formatChineseDateTime(order.appointmentTime));
        payModeText.setText(R.string.pay_mode_alipay);
        // Only a status of exactly 2 counts as paid; a server value of 1, 0 or 3 all show the
        // waiting-for-payment texts.
        if (payStatus == 2) {
            stateText.setText("您的服务正在等待接单");
            payStateText.setText(R.string.pay_state_payed);
        } else {
            stateText.setText("等待付款");
            payStateText.setText(R.string.pay_state_unpay);
        }

        setLoadingVisible(false);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException {
        if (ApiUrls.PayUrls.payStatusUrl.equals(url)) {
            // Loading is turned off before branching, so neither the success path nor the failure
            // path leaves a spinner running.
            setLoadingVisible(false);

            if (code == 200) {
                // The status is stored before rebinding, so both showOrderInfo and a later
                // onSaveInstanceState see it. A reply without data.status throws JSONException out
                // of onResult.
                payStatus = json.getJSONObject("data").getInt("status");
                showOrderInfo();
            } else {
                ToastUtil.showBottomApiError(code, json);
                // showOrderInfo is skipped here, so contentView stays hidden and only the blank
                // state with its retry listener is shown.
                ViewStateHelper.showState(0, false, blankView, payClickListener);
            }
        }
    }


    @Override
    protected void handleArguments(Bundle args) {
        order = (OrderCreateSuccessActivity.OrderInfo) args.getSerializable("EXTRA_ORDER");
    }

    @Override
    protected void initViews() {
        blankView = findViewById(R.id.blankLayout);

        contentView = findViewById(R.id.contentLayout);
        contentView.setVisibility(View.INVISIBLE);

        stateText = (TextView)findViewById(R.id.tv_state);

        addressNameText = (TextView)findViewById(R.id.tv_addressName);
        addressPhoneText = (TextView)findViewById(R.id.tv_addressPhone);
        addressDetailText = (TextView)findViewById(R.id.tv_addressDetail);
        totalPriceText = (TextView)findViewById(R.id.tv_orderTotalPrice);
        payModeText = (TextView) findViewById(R.id.tv_payMode);
        payStateText = (TextView) findViewById(R.id.tv_payState);
        appointmentTimeText = (TextView) findViewById(R.id.tv_appointmentTime);

        orderDetailButton = (Button) findViewById(R.id.btn_orderDetail);
        indexButton = (Button) findViewById(R.id.btn_index);
        orderDetailButton.setOnClickListener(this);
        indexButton.setOnClickListener(this);

        // Binds with the current payStatus without asking the server: 1 on a fresh start, or the
        // saved value after recreation.
        showOrderInfo();
        if(shouldStartPay) {
            Intent intent = new Intent(getActivity(), PayActivity.class);
            intent.putExtra("EXTRA_ORDERID", order.orderId);
            intent.putExtra("EXTRA_SUBJECT", order.serviceTitle);
            intent.putExtra("EXTRA_TOTAL_PRICE", order.totalPrice);
            // Request code 1 is the one onActivityResult checks; the three extras are the keys
            // PayActivity reads in handleIntent.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_create_success_alipay;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PayActivity sets RESULT_OK for every Alipay result it handles. This means the refreshed
        // status comes from the server, not from the payment outcome.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Content is hidden and any earlier blank state cleared, so only the loading indicator
            // shows until onResult answers.
            contentView.setVisibility(View.INVISIBLE);
            ViewStateHelper.hide(blankView);
            setLoadingVisible(true);
            requestOrderStatus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_orderDetail: {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("EXTRA_ID", this.order.orderId);
                startActivity(intent);
                // Finishing the host activity keeps this confirmation from reappearing when the
                // user leaves the order detail.
                getActivity().finish();
                break;
            }
            case R.id.btn_index: {
                AppUtils.intentToMain(getContext());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only launch the payment screen on a fresh start, not after recreation
        shouldStartPay = savedInstanceState == null;
        if (savedInstanceState != null) {
            payStatus = savedInstanceState.getInt("payStatus", 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment shows the last known status without a new request and
        // without reopening PayActivity.
        outState.putInt("payStatus", payStatus);
    }
}
