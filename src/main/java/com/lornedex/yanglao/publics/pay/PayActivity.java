/*
 * Shows an order's subject and total price and, when the pay button is pressed, asks
 * AlipayOrderPayer to pay it. The payer reports back through payHandler, which this activity
 * serves as its Handler.Callback. The progress shown on click is hidden by code 1010 or 1011. Code
 * 1001 carries the SDK result, which decides whether the screen closes.
 */
package com.lornedex.yanglao.publics.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.common.LoopHandler;
import com.lornedex.yanglao.publics.pay.alipay.PayResult;
import com.lornedex.yanglao.publics.ui.BackActivity;
import com.lornedex.yanglao.publics.util.ToastUtil;

import java.util.Map;

/**
 * Starts an Alipay payment for one order and reports back to the caller through setResult. Results
 * come back on payHandler as message codes 1001, 1010 and 1011.
 */
public class PayActivity extends BackActivity implements Handler.Callback, View.OnClickListener {
    private TextView subjectText;
    private TextView totalPriceText;
    private Button payButton;

    /**
     * Set from the intent extras in handleIntent; initData shows subject and totalPrice, and
     * onClick sends orderId.
     */
    private String orderId;
    private String subject;
    private double totalPrice;

    private LoopHandler payHandler;

    @Override
    protected void handleIntent(Intent intent) {
        orderId = intent.getStringExtra("EXTRA_ORDERID");
        subject = intent.getStringExtra("EXTRA_SUBJECT");
        // A missing price extra is shown as 0.
        totalPrice = intent.getDoubleExtra("EXTRA_TOTAL_PRICE", 0d);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages arriving after finishing has begun are dropped, yet the method still returns
        // true, so they count as handled.
        if(!isFinishing()) {
            switch (msg.what) {
                // Alipay result returned
                case 1001: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // 9000 is the only status that also records the order_pay_success event.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        trackEvent("order_pay_success", "支付成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 8000 and every status other than 6001 also close with RESULT_OK, so the
                        // caller always re-checks the pay status on the server.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            setResult(RESULT_OK);
                            ToastUtil.showCenter("您已经取消了支付");
                        } else {
                            ToastUtil.showCenter("操作已经取消");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
                }
                // order info obtained, Alipay started
                case 1010:
                    setProgressVisible(false);
                    break;
                // order info request failed
                case 1011:
                    setProgressVisible(false);
                    ToastUtil.showCenter("支付失败，请稍候重试");
                    break;
            }
        }
        return true;
    }

    @Override
    protected void initData() {
        // Created before the pay button gets its listener, so payHandler exists before any click
        // reaches onClick.
        payHandler = new LoopHandler(this);

        subjectText = (TextView)findViewById(R.id.tv_orderSubject);
        totalPriceText = (TextView)findViewById(R.id.tv_orderTotalPrice);
        payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);

        subjectText.setText(subject);
        totalPriceText.setText(String.format(getString(R.string.item_price), totalPrice));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                // The progress stays up until code 1010 or 1011 arrives; each click starts a new
                // sign request.
                showProgress(R.string.waiting);
                AlipayOrderPayer.payOrder(PayActivity.this, payHandler, orderId);
                break;
        }
    }
}
