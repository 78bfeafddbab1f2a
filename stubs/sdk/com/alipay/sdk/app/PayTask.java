// Stand-in for Alipay's PayTask (a billing service, not served here). It answers unpaid: resultStatus
// 6001, the user cancelled. Only a test's own call to answerPaidForTest makes the next payment answer
// paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void answerPaidForTest() {
        paidForTest = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = paidForTest;
        paidForTest = false;
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
