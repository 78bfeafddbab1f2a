/*
 * Pays for an order through the Alipay SDK in two steps. First it fetches the signed order string
 * for the order id from the server. Then it runs PayTask.payV2 on a new thread and posts the SDK's
 * result map to the caller's handler. Progress is reported to the handler as what codes 1001, 1010
 * and 1011.
 */
package com.lornedex.yanglao.publics.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lornedex.yanglao.publics.ApiUrls;
import com.lornedex.yanglao.publics.common.http.ApiClient;
import com.lornedex.yanglao.publics.common.http.ApiResponseHandler;
import com.lornedex.yanglao.publics.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class AlipayOrderPayer {
    private static final String TAG = Logger.tag(AlipayOrderPayer.class);

    public static void payOrder(final Activity activity, final Handler handler, String orderId) {
        String payOrderUrl = String.format(ApiUrls.PayUrls.signOrderUrl, orderId);
        ApiClient.getRequest(activity, payOrderUrl, new ApiResponseHandler(activity) {
            @Override
            public void onSuccessData(JSONObject body) {
                super.onSuccessData(body);
                // The "data" field is the order string passed to payV2; optString yields an empty
                // string when it is absent.
                final String orderInfo = body.optString("data");
                Logger.info(TAG, "orderInfo-->" + orderInfo);
                // payV2 blocks, so it runs off the main thread
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(activity);
                        // Runs on payThread; the result map becomes msg.obj, which PayActivity
                        // casts back to a map.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        if(handler != null) {
                            Message msg = new Message();
                            msg.what = 1001;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                // Sent right after the thread starts, not when payment ends; 1001 comes later from
                // the pay thread.
                handler.sendEmptyMessage(1010);
            }

            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                // Sent after the base handling; PayActivity treats 1011 as a failed order request.
                handler.sendEmptyMessage(1011);
            }
        });


    }
}
