// The stand-in API server's health records of an elder: blood pressure, ECG, body fat, oxygen and
// weight, each kind newest first and paged as asked.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Health {
    static void register(final StubServer s) throws Exception {
        final JSONObject records = s.data.getJSONObject("healthRecords");
        String[][] kinds = {{"selectHealthBloodPressureDatas", "bloodPressure"}, {"selectHealthEcgStructDatas", "ecg"},
                {"selectHealthFatDatas", "fat"}, {"selectHealthOxygenDatas", "oxygen"}, {"selectHealthWeightDatas", "weight"}};
        for (final String[] kind : kinds) {
            s.on("/api/healthHouse/" + kind[0], r -> {
                List<JSONObject> its = new ArrayList<>();
                JSONArray all = records.getJSONArray(kind[1]);
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("elderId").equals(r.param("id"))) {
                        its.add(all.getJSONObject(i));
                    }
                }
                its.sort((a, b) -> b.optString("collectDate").compareTo(a.optString("collectDate")));
                return StubServer.pageOf(new JSONArray(its), r);
            });
        }
    }
}
