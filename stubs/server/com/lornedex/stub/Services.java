// The stand-in API server's service and merchant endpoints: categories, keywords, the service list
// (filtered, sorted by price, paged), search, detail, evaluations, merchants and their services.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Services {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;

        s.on("/api/service/subcategory/list", r -> StubServer.ok(d.getJSONArray("categories")));
        s.on("/api/service/keyword/list", r -> StubServer.ok(Api.filter(d.getJSONArray("keywords"), "categoryId", r.param("categoryId"))));
        s.on("/api/service/list", r -> {
            JSONArray services = Api.filter(d.getJSONArray("services"), "categoryId", r.param("categoryId"));
            services = Api.filter(services, "keyword", r.param("keyword"));
            services = Api.filter(services, "orgId", r.param("orgId"));
            if ("1".equals(r.param("isDiscount"))) {
                services = Api.filter(services, "discountService", "1");
            }
            return StubServer.pageOf(sorted(services, r.param("sort")), r);
        });
        s.on("/api/service/search", r -> {
            JSONArray found = new JSONArray();
            JSONArray all = d.getJSONArray("services");
            for (int i = 0; i < all.length(); i++) {
                JSONObject service = all.getJSONObject(i);
                JSONObject category = Api.find(d.getJSONArray("categories"), "id", service.optString("categoryId"));
                if (!r.param("q").isEmpty() && (service.optString("name").contains(r.param("q"))
                        || service.optString("keyword").contains(r.param("q"))
                        || category != null && category.optString("name").equals(r.param("q")))) {
                    found.put(service);
                }
            }
            return StubServer.pageOf(found, r);
        });
        s.on("/api/service/detail", r -> {
            JSONObject service = Api.find(d.getJSONArray("services"), "id", r.param("id"));
            if (service == null) {
                return StubServer.refuse(404, "服务不存在");
            }
            JSONObject detail = new JSONObject(service.toString());
            detail.put("merchant", Api.find(d.getJSONArray("merchants"), "id", service.optString("merchantId")));
            JSONArray evaluates = Api.filter(d.getJSONArray("evaluates"), "serviceId", service.getString("id"));
            detail.put("evaluateCount", evaluates.length());
            JSONArray firstTwo = new JSONArray();
            for (int i = 0; i < Math.min(2, evaluates.length()); i++) {
                firstTwo.put(evaluates.get(i));
            }
            detail.put("evaluates", firstTwo);
            return StubServer.ok(detail);
        });
        s.on("/api/service/evaluate/list", r -> StubServer.pageOf(Api.filter(d.getJSONArray("evaluates"), "serviceId", r.param("serviceId")), r));
        s.on("/api/merchant/list", r -> StubServer.pageOf(Api.filter(d.getJSONArray("merchants"), "orgId", r.param("orgId")), r));
        s.on("/api/merchant/detail", r -> {
            JSONObject merchant = Api.find(d.getJSONArray("merchants"), "id", r.param("id"));
            return merchant == null ? StubServer.refuse(404, "商家不存在") : StubServer.ok(merchant);
        });
        s.on("/api/merchant/service/list", r -> StubServer.pageOf(Api.filter(d.getJSONArray("services"), "merchantId", r.param("merchantId")), r));
    }

    /** Sort 1 is by price from low to high, 2 from high to low; anything else keeps the list's order. */
    private static JSONArray sorted(JSONArray services, String sort) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < services.length(); i++) {
            rows.add(services.getJSONObject(i));
        }
        Comparator<JSONObject> byPrice = Comparator.comparingDouble(o -> o.optDouble("price"));
        if ("1".equals(sort)) {
            rows.sort(byPrice);
        } else if ("2".equals(sort)) {
            rows.sort(byPrice.reversed());
        }
        return new JSONArray(rows);
    }
}
