// The stand-in API server's order endpoints: create (the total from the service's price and the
// amount), my orders by state and their counts, detail, cancel, evaluate, and Alipay's order string and
// the pay status. Supermarket orders are added by Supermarket.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class Orders {
    /** State -2 waits for an Alipay payment, -1 for a merchant to take it, 8 is finished, 9 closed. */
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;
        final JSONArray orders = d.getJSONArray("orders");

        s.on("/api/order/create", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            JSONObject service = Api.find(d.getJSONArray("services"), "id", r.param("serviceId"));
            JSONObject address = Api.find(d.getJSONArray("addresses"), "id", r.param("addressId"));
            if (service == null || address == null || !r.userId.equals(address.optString("userId"))) {
                return StubServer.refuse(400, "服务或地址不存在");
            }
            int quantity = Integer.parseInt(r.param("serviceQuantity"));
            double total = service.getDouble("price") * quantity;
            int payType = Integer.parseInt(r.param("payMode"));
            JSONObject merchant = Api.find(d.getJSONArray("merchants"), "id", service.optString("merchantId"));
            JSONObject order = newOrder(d, r, "service", payType, total, merchant, address);
            order.put("serviceVo", new JSONObject().put("serviceId", service.getString("id"))
                    .put("serviceName", service.getString("name")).put("thumbnailPath", service.optString("thumbnailPath"))
                    .put("price", service.getDouble("price")).put("serviceUnit", service.optString("unit"))
                    .put("serviceQuantity", quantity).put("totalPrice", total)
                    .put("isDiscussPrice", service.optInt("isDiscussPrice")).put("appointmentTime", r.param("time") + ":00"));
            order.put("pbVo", new JSONArray().put(new JSONObject().put("pbId", service.getString("id"))
                    .put("pbName", service.getString("name")).put("pbNum", quantity).put("pbPrice", service.getDouble("price"))
                    .put("pbUnit", service.optString("unit")).put("thumbnailPath", service.optString("thumbnailPath"))
                    .put("pbDiscussPrice", service.optInt("isDiscussPrice")).put("pbTotalPrice", total)));
            orders.put(order);
            return StubServer.ok(order);
        });
        s.on("/api/order/list/my", r -> {
            JSONArray mine = new JSONArray();
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject order = orders.getJSONObject(i);
                if (order.optString("userId").equals(r.userId) && inState(order, r.param("type"))) {
                    mine.put(order);
                }
            }
            return r.userId == null ? StubServer.refuse(401, "用户未登录，请先登录或注册！") : StubServer.pageOf(mine, r);
        });
        s.on("/api/order/list/my/count", r -> {
            JSONObject counts = new JSONObject();
            String[][] kinds = {{"waitPay", "waitPayCount"}, {"waitService", "waitServiceCount"},
                    {"waitEvaluate", "waitEvaluateCount"}, {"finished", "finishCount"}};
            for (String[] kind : kinds) {
                int count = 0;
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    if (order.optString("userId").equals(r.userId) && inState(order, kind[0])) {
                        count++;
                    }
                }
                counts.put(kind[1], count);
            }
            return StubServer.ok(counts);
        });
        s.on("/api/order/detail", r -> {
            JSONObject order = own(orders, r, "id");
            return order == null ? StubServer.refuse(404, "订单不存在") : StubServer.ok(order);
        });
        s.on("/api/order/cancel", r -> {
            JSONObject order = own(orders, r, "orderId");
            if (order == null) {
                return StubServer.refuse(404, "订单不存在");
            }
            if (order.getInt("state") == 8 || order.getInt("state") == 9) {
                return StubServer.refuse(400, "订单已完成或已关闭，不能取消");
            }
            order.put("state", 9).put("cancelReason", r.param("reason"));
            if (order.getInt("payState") == 2) {
                order.put("payState", 3);
            }
            return StubServer.ok(null);
        });
        s.on("/api/order/evaluate/create", r -> {
            JSONObject order = own(orders, r, "orderId");
            if (order == null || order.getInt("state") != 8 || order.getInt("evaluateState") == 1) {
                return StubServer.refuse(400, "该订单不能评价");
            }
            JSONObject user = Api.find(d.getJSONArray("users"), "id", r.userId);
            JSONObject evaluate = new JSONObject().put("id", "e" + System.nanoTime()).put("createDate", now())
                    .put("content", r.param("content")).put("starLevel", Integer.parseInt(r.param("starLevel")))
                    .put("puId", r.userId).put("puName", user.optString("nickname")).put("puAvatar", user.isNull("avatar") ? "" : user.getString("avatar"));
            order.put("evaluateState", 1).put("evaluate", evaluate);
            if (order.has("serviceVo")) {
                d.getJSONArray("evaluates").put(new JSONObject(evaluate.toString())
                        .put("serviceId", order.getJSONObject("serviceVo").getString("serviceId")));
            }
            return StubServer.ok(null);
        });
        s.on("/api/ali/pay/signOrderInfo", r -> {
            JSONObject order = own(orders, r, "id");
            if (order == null) {
                return StubServer.refuse(404, "订单不存在");
            }
            return StubServer.ok(String.format("out_trade_no=%s&total_amount=%.2f&subject=%s",
                    order.getString("number"), order.getDouble("orderTotalPrice"), order.optString("merchantsName")));
        });
        s.on("/api/order/pay/status", r -> {
            JSONObject order = own(orders, r, "id");
            return order == null ? StubServer.refuse(404, "订单不存在")
                    : StubServer.ok(new JSONObject().put("status", order.getInt("payState")));
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * A new order of the user's, unpaid: an Alipay one waits for payment, a cash one for a merchant. It
     * carries the phone of the account that placed it.
     */
    static JSONObject newOrder(JSONObject d, StubServer.Request r, String type, int payType, double total,
                               JSONObject merchant, JSONObject address) throws Exception {
        JSONObject order = new JSONObject().put("id", "o" + (d.getJSONArray("orders").length() + 1)).put("number", "NO" + System.currentTimeMillis())
                .put("userId", r.userId).put("type", type).put("source", 1).put("state", payType == 2 ? -2 : -1)
                .put("payState", 1).put("payType", payType).put("evaluateState", 0).put("orderTotalPrice", total)
                .put("placeOrderTime", now()).put("placeOrderRemark", r.param("placeOrderRemark") + r.param("remark"))
                .put("placeOrderTelephone", Api.find(d.getJSONArray("users"), "id", r.userId).optString("phone"))
                .put("name", address.optString("name")).put("telephone", address.optString("phone"))
                .put("address", address.optString("city") + address.optString("district") + address.optString("street") + address.optString("address"));
        if (merchant != null) {
            order.put("merchantsId", merchant.getString("id")).put("merchantsName", merchant.getString("name"))
                    .put("merchantsTelephone", merchant.optString("phones")).put("merchantsAddress", merchant.optString("address"));
        }
        return order;
    }

    static boolean inState(JSONObject order, String type) {
        int state = order.optInt("state");
        switch (type) {
            case "waitPay":
                return state == -2;
            case "waitService":
                return state == -1 || state == 1 || state == 2 || state == 3;
            case "waitEvaluate":
                return state == 8 && order.optInt("evaluateState") == 0;
            case "finished":
                return state == 8;
            default:
                return true;
        }
    }

    private static JSONObject own(JSONArray orders, StubServer.Request r, String key) throws Exception {
        JSONObject order = Api.find(orders, "id", r.param(key));
        return order != null && order.optString("userId").equals(r.userId) ? order : null;
    }
}
