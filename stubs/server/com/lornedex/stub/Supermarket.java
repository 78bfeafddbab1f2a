// The stand-in API server's care-centre supermarket: its detail and items (paged), the order (the total
// from the items' prices and amounts, an unpaid Alipay order among the user's orders, the health card
// it names checked), the health card's holder and the points rules page.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Supermarket {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;
        final JSONArray markets = d.getJSONArray("supermarkets");
        final JSONArray commodities = d.getJSONArray("commodities");
        final JSONArray cards = d.getJSONArray("healthCards");

        s.on("/api/supermarket/detail", r -> {
            JSONObject market = Api.find(markets, "id", r.param("id"));
            return market == null ? StubServer.refuse(404, "超市不存在") : StubServer.ok(market);
        });
        s.on("/api/supermarket/item/list", r -> StubServer.pageOf(Api.filter(commodities, "marketId", r.param("marketId")), r));
        s.on("/api/healthcard/info", r -> {
            JSONObject card = Api.find(cards, "number", r.param("number"));
            return card == null ? StubServer.refuse(404, "健康卡不存在") : StubServer.ok(card);
        });
        s.on("/api/supermarket/order/create", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            JSONObject address = Api.find(d.getJSONArray("addresses"), "id", r.param("addressId"));
            if (address == null || !r.userId.equals(address.optString("userId"))) {
                return StubServer.refuse(400, "请选择收货地址");
            }
            if (!r.param("healthcardNumber").isEmpty() && Api.find(cards, "number", r.param("healthcardNumber")) == null) {
                return StubServer.refuse(404, "健康卡不存在");
            }
            JSONArray items = new JSONArray(r.param("items").isEmpty() ? "[]" : r.param("items"));
            JSONArray rows = new JSONArray();
            double total = 0;
            JSONObject market = null;
            for (int i = 0; i < items.length(); i++) {
                JSONObject commodity = Api.find(commodities, "id", items.getJSONObject(i).getString("id"));
                int quantity = items.getJSONObject(i).getInt("quantity");
                if (commodity == null || quantity < 1) {
                    return StubServer.refuse(400, "商品不存在或数量有误");
                }
                market = Api.find(markets, "id", commodity.getString("marketId"));
                double price = commodity.getDouble("currentPrice");
                total += price * quantity;
                rows.put(new JSONObject().put("pbId", commodity.getString("id")).put("pbName", commodity.getString("commodityName"))
                        .put("pbNum", quantity).put("pbPrice", price).put("pbUnit", commodity.optString("commodityUnit"))
                        .put("thumbnailPath", commodity.optString("thumbnailPath")).put("pbDiscussPrice", 0)
                        .put("pbTotalPrice", price * quantity));
            }
            if (rows.length() == 0) {
                return StubServer.refuse(400, "购买商品为空");
            }
            JSONObject merchant = new JSONObject().put("id", market.getString("id")).put("name", market.getString("name"))
                    .put("phones", market.optString("contact")).put("address", market.optString("address"));
            JSONObject order = Orders.newOrder(d, r, "supermarket", Integer.parseInt(r.param("payMode")),
                    total, merchant, address).put("pbVo", rows).put("healthcardNumber", r.param("healthcardNumber"));
            d.getJSONArray("orders").put(order);
            return StubServer.ok(order);
        });
        s.onPage("/api/pointsRules/page", "points_rules.html");
    }
}
