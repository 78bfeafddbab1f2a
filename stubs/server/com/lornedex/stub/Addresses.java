// The stand-in API server's address endpoints: the user's addresses, the default one, add, update,
// delete and set the default.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Addresses {
    static void register(final StubServer s) throws Exception {
        final JSONArray addresses = s.data.getJSONArray("addresses");

        s.on("/api/address/list/my", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            return StubServer.pageOf(mine(addresses, r), r);
        });
        s.on("/api/address/default/my", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            JSONObject found = null;
            JSONArray mine = mine(addresses, r);
            for (int i = 0; i < mine.length(); i++) {
                if (mine.getJSONObject(i).optBoolean("isDefault")) {
                    found = mine.getJSONObject(i);
                }
            }
            return StubServer.ok(found);
        });
        s.on("/api/address/add", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            JSONObject address = new JSONObject().put("id", "addr" + System.nanoTime()).put("userId", r.userId);
            fill(address, r);
            if (address.optBoolean("isDefault") || mine(addresses, r).length() == 0) {
                makeDefault(addresses, r, address);
            }
            addresses.put(address);
            return StubServer.ok(address);
        });
        s.on("/api/address/update", r -> {
            JSONObject address = own(addresses, r);
            if (address == null) {
                return StubServer.refuse(404, "地址不存在");
            }
            fill(address, r);
            if (address.optBoolean("isDefault")) {
                makeDefault(addresses, r, address);
            }
            return StubServer.ok(address);
        });
        s.on("/api/address/delete", r -> {
            JSONObject address = own(addresses, r);
            if (address == null) {
                return StubServer.refuse(404, "地址不存在");
            }
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.getJSONObject(i) == address) {
                    addresses.remove(i);
                    break;
                }
            }
            return StubServer.ok(null);
        });
        s.on("/api/address/setDefault", r -> {
            JSONObject address = own(addresses, r);
            if (address == null) {
                return StubServer.refuse(404, "地址不存在");
            }
            makeDefault(addresses, r, address);
            return StubServer.ok(null);
        });
    }

    /** The user's addresses; type "elder" keeps those of bound elders. */
    static JSONArray mine(JSONArray addresses, StubServer.Request r) throws Exception {
        JSONArray mine = Api.filter(addresses, "userId", r.userId == null ? "-" : r.userId);
        if (!"elder".equals(r.param("type"))) {
            return mine;
        }
        JSONArray elders = new JSONArray();
        for (int i = 0; i < mine.length(); i++) {
            if (!mine.getJSONObject(i).optString("elderId").isEmpty()) {
                elders.put(mine.getJSONObject(i));
            }
        }
        return elders;
    }

    private static JSONObject own(JSONArray addresses, StubServer.Request r) throws Exception {
        JSONObject address = Api.find(addresses, "id", r.param("id"));
        return address != null && address.optString("userId").equals(r.userId) ? address : null;
    }

    private static void fill(JSONObject address, StubServer.Request r) throws Exception {
        for (String key : new String[]{"name", "phone", "city", "district", "street", "address"}) {
            if (r.params.containsKey(key)) {
                address.put(key, r.param(key));
            }
        }
        if (r.params.containsKey("isDefault")) {
            address.put("isDefault", "1".equals(r.param("isDefault")));
        }
    }

    private static void makeDefault(JSONArray addresses, StubServer.Request r, JSONObject chosen) throws Exception {
        JSONArray mine = Api.filter(addresses, "userId", r.userId);
        for (int i = 0; i < mine.length(); i++) {
            mine.getJSONObject(i).put("isDefault", false);
        }
        chosen.put("isDefault", true);
    }
}
