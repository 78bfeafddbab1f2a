// The stand-in API server's discover endpoints: articles by category (paged) and one article (its hits
// counted), elder-care organisations, care centres.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Discover {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;

        s.on("/api/discover/list", r -> StubServer.pageOf(Api.filter(d.getJSONArray("articles"), "categoryId", r.param("categoryId")), r));
        s.on("/api/discover/detail", r -> {
            JSONObject article = Api.find(d.getJSONArray("articles"), "id", r.param("id"));
            if (article == null) {
                return StubServer.refuse(404, "文章不存在");
            }
            article.put("hits", article.optInt("hits") + 1);
            return StubServer.ok(article);
        });
        s.on("/api/elderOrg/detail", r -> {
            JSONObject org = Api.find(d.getJSONArray("elderOrgs"), "id", r.param("id"));
            return org == null ? StubServer.refuse(404, "机构不存在") : StubServer.ok(org);
        });
        s.on("/api/careCenter/list", r -> StubServer.pageOf(d.getJSONArray("careCenters"), r));
        s.on("/api/careCenter/detail", r -> {
            JSONObject center = Api.find(d.getJSONArray("careCenters"), "id", r.param("id"));
            return center == null ? StubServer.refuse(404, "照料中心不存在") : StubServer.ok(center);
        });
    }

    /** The elder-care organisations in the area: its city, district or street. */
    static JSONArray elderOrgsIn(JSONObject d, String areaId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = d.getJSONArray("elderOrgs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject org = all.getJSONObject(i);
            if (areaId.isEmpty() || areaId.equals(org.optString("cityId")) || areaId.equals(org.optString("districtId"))
                    || areaId.equals(org.optString("streetId"))) {
                out.put(org);
            }
        }
        return out;
    }
}
