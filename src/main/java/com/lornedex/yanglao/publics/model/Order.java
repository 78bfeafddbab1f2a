/*
 * Builds a service or commodity order from a JSON object, with a merchant summary and an optional
 * evaluation, then derives display fields from the raw codes. The four update methods read only
 * state, type, payType, payState and source, so they run after all of those are parsed. Any code
 * that later changes one of those fields must call the matching update method again, or the label
 * and color go stale.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
    public String orderId;
    public int source; //订单来源，1：APP。 2：中心，5：运营平台
    public String orderNumber = "";
    public double totalPrice;
    public String type = "";

    public int state;
    public String stateText = "";
    /**
     * These initial values stay when updateState meets a code it has no case for.
     */
    public int stateColor = R.color.font_gray;

    public int payState;//支付状态 1：待支付，2：已支付 3：退款中 4：已退款
    public int payStateText = R.string.pay_state_unpay;
    public int payType;//支付方式 1：现金支付  2：支付宝支付

    public int payModeText = R.string.pay_mode_other;
    public int sourceText = R.string.source_other;
    public int evaluateState = 0;

    public long placeOrderTime; //下单时间
    public long payTime; //支付时间
    public long orderEndTime; //订单结束时间

    public String remark = "";// 下单备注
    public String placeOrderPhone = "";// 下单人手机号

    public ServiceSummary merchant = new ServiceSummary();
    public ServiceComment evaluation = new ServiceComment();

    public Order() {

    }

    public Order(JSONObject json) throws JSONException {
        // merchant.phones and merchant.address are set only when present and non-null; otherwise
        // they keep ServiceSummary's own initial values.
        merchant.id = json.optString("merchantsId");
        merchant.name = json.optString("merchantsName");
        if (json.has("merchantsTelephone") && !json.isNull("merchantsTelephone"))
            merchant.phones = json.optString("merchantsTelephone");
        if (json.has("merchantsAddress") && !json.isNull("merchantsAddress"))
            merchant.address = json.optString("merchantsAddress");

        orderId = json.optString("id");
        // source and payType fall back to -1 when missing, so both map to the "other" strings. A
        // missing orderTotalPrice makes totalPrice NaN through optDouble.
        source = json.optInt("source", -1);
        orderNumber = json.optString("number");
        totalPrice = json.optDouble("orderTotalPrice");
        type = json.optString("type");
        state = json.optInt("state");
        payState = json.optInt("payState", 0);
        payType = json.optInt("payType", -1);
        evaluateState = json.optInt("evaluateState");

        // placeOrderTime is parsed unconditionally and stays 0 on a parse failure. payTime and
        // orderEndTime are parsed only when present and non-null, and they also stay 0 on failure.
        try {
            placeOrderTime = DateUtils.parseToMillis(json.optString("placeOrderTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (json.has("payTime") && !json.isNull("payTime")) {
            try {
                payTime = DateUtils.parseToMillis(json.optString("payTime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (json.has("placeOrderTelephone") && !json.isNull("placeOrderTelephone"))
            placeOrderPhone = json.optString("placeOrderTelephone");

        if (json.has("orderEndTime") && !json.isNull("orderEndTime")) {
            try {
                orderEndTime = DateUtils.parseToMillis(json.optString("orderEndTime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Without an evaluate object, evaluation stays the empty ServiceComment from the field
        // initializer, never null.
        if (json.has("evaluate") && !json.isNull("evaluate"))
            evaluation = new ServiceComment(json.getJSONObject("evaluate"));

        if (json.has("placeOrderRemark") && !json.isNull("placeOrderRemark"))
            remark = json.optString("placeOrderRemark");

        updateState();
        updatePayMode();
        updatePayState();
        updateSource();
    }

    /**
     * Maps state to a text and a color resource id. State 1 depends on type: "commodity" gets the
     * first text in gray, and any other type gets the second in green. Codes with no case, such as
     * 4 or 6, leave stateText and stateColor unchanged.
     */
    public void updateState() {
        switch (state) {
            case -1:
                stateText = "未接单";
                stateColor = R.color.font_blue_38bada;
                break;
            case 1:
                if ("commodity".equals(type)) {
                    stateText = "待收货";
                    stateColor = R.color.font_gray;
                } else {
                    stateText = "已接单";
                    stateColor = R.color.font_green_669f02;
                }
                break;
            case 2:
                stateText = "已分配";
                stateColor = R.color.font_blue_0c9cef;
                break;
            case 3:
                stateText = "服务中";
                stateColor = R.color.font_orange;
                break;
            case 5:
                stateText = "已改签";
                stateColor = R.color.font_gray;
                break;
            case 7:
                stateText = "已拒绝";
                stateColor = R.color.font_gray;
                break;
            case 8:
                stateText = "已完成";
                stateColor = R.color.font_gray;
                break;
            case 9:
                stateText = "已关闭";
                stateColor = R.color.font_gray;
                break;
            case -2:
                stateText = "待付款";
                stateColor = R.color.font_gray;
                break;
        }
    }

    /**
     * Cash orders (payType 1) count as paid only at state 8, so payType 1 with state 3 shows
     * unpaid. payType 2 maps payState 1 to 4 to unpaid, paid, refunding and refunded. Any other
     * payType, or payType 2 with any other payState, leaves payStateText unchanged.
     */
    public void updatePayState() {
        if (payType == 1) { //现金支付
            if (state == 8) { //已完成
                payStateText = R.string.pay_state_payed;
            } else {
                payStateText = R.string.pay_state_unpay;
            }
        } else if (payType == 2) { //支付宝支付
            switch (payState) {
                case 1:
                    payStateText = R.string.pay_state_unpay;
                    break;
                case 2:
                    payStateText = R.string.pay_state_payed;
                    break;
                case 3:
                    payStateText = R.string.pay_state_refund_ing;
                    break;
                case 4:
                    payStateText = R.string.pay_state_refunded;
                    break;
            }
        }
    }

    /**
     * payType 1 picks pay_mode_cash and payType 2 picks pay_mode_alipay. Anything else, including
     * the -1 fallback, gets pay_mode_other.
     */
    public void updatePayMode() {
        if (payType == 1)
            payModeText = R.string.pay_mode_cash;
        else if (payType == 2)
            payModeText = R.string.pay_mode_alipay;
        else
            payModeText =  R.string.pay_mode_other;
    }

    /**
     * Maps source 1, 2 and 5 to their string resources. The -1 from a missing key, and any other
     * code, map to source_other.
     */
    public void updateSource() {
        if (source == 1)
            sourceText = R.string.source_app;
        else if (source == 2)
            sourceText = R.string.source_call_center;
        else if (source == 5)
            sourceText = R.string.source_operation_center;
        else
            sourceText = R.string.source_other;
    }
}
