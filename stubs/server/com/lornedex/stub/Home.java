// The stand-in API server's home endpoints: adverts, menus, recommended activities and service plates of
// the city in the request's cityId header, the start-page adverts and the version.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Home {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;

        s.on("/app/android/getVersioninfo", r -> StubServer.ok(d.getJSONObject("version")));
        s.on("/api/ad/list", r -> StubServer.ok(Api.filter(d.getJSONArray("ads"), "cityId", r.cityId)));
        s.on("/api/startpager/ad", r -> StubServer.ok(d.optJSONArray("startAds")));
        s.on("/api/menu/list", r -> StubServer.ok(new JSONObject().put("list", d.getJSONArray("menus"))));
        s.on("/api/activity/recommend_v3", r -> StubServer.ok(new JSONObject()
                .put("volunteerActivity", first(Api.filter(d.getJSONArray("volunteerActivities"), "cityId", r.cityId), 2))
                .put("activity", first(Api.filter(d.getJSONArray("activities"), "cityId", r.cityId), 2))));
        s.on("/api/org/list", r -> {
            if ("elderOrg".equals(r.param("type"))) {
                return StubServer.ok(Discover.elderOrgsIn(d, r.param("parentId")));
            }
            return StubServer.ok(Api.filter(Api.filter(d.getJSONArray("orgs"), "type", r.param("type")), "parentId", r.param("parentId")));
        });
        s.on("/api/index/service", r -> {
            JSONArray plates = new JSONArray();
            JSONArray seeded = d.getJSONArray("servicePlates");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject plate = seeded.getJSONObject(i);
                JSONObject head = new JSONObject(plate.toString());
                head.remove("items");
                head.put("plateIcon", s.origin() + "/files/" + plate.optString("plateIcon"));
                JSONArray items = new JSONArray();
                for (int j = 0; j < plate.getJSONArray("items").length(); j++) {
                    JSONObject item = new JSONObject(plate.getJSONArray("items").getJSONObject(j).toString());
                    item.put("itemIcon", s.origin() + "/files/" + item.optString("itemIcon"));
                    items.put(item);
                }
                plates.put(new JSONObject().put("serviceRecommendPlate", head).put("list", items));
            }
            return StubServer.ok(new JSONObject().put("list", plates));
        });
    }

    private static JSONArray first(JSONArray rows, int count) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(count, rows.length()); i++) {
            out.put(rows.get(i));
        }
        return out;
    }
}
