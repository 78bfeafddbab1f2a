// The stand-in API server's elder endpoints: the user's bound elders, binding by health card or QR
// code, an elder's info, update, unbinding, CPI, orders, points records and the device position,
// and the binding instructions page.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Elders {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;
        final JSONArray elders = d.getJSONArray("elders");
        final JSONArray binds = d.getJSONArray("elderBinds");

        s.on("/api/elder/list/my/select", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            JSONArray mine = new JSONArray();
            for (int i = 0; i < binds.length(); i++) {
                JSONObject bind = binds.getJSONObject(i);
                if (bind.getString("userId").equals(r.userId)) {
                    mine.put(asBound(Api.find(elders, "id", bind.getString("elderId")), bind));
                }
            }
            return StubServer.pageOf(mine, r);
        });
        s.on("/api/elder/bind", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            JSONObject elder = Api.find(elders, "qrcode".equals(r.param("type")) ? "qrCode" : "healthCard", r.param("code"));
            if (elder == null) {
                return StubServer.refuse(404, "未找到该老人");
            }
            if (bindOf(binds, r.userId, elder.getString("id")) != null) {
                return StubServer.refuse(400, "您已绑定该老人");
            }
            binds.put(new JSONObject().put("userId", r.userId).put("elderId", elder.getString("id"))
                    .put("relationship", r.param("relationship")));
            return StubServer.ok(null);
        });
        s.on("/api/elder/info", r -> {
            JSONObject bind = bindOf(binds, r.userId, r.param("id"));
            if (bind == null) {
                return StubServer.refuse(404, "未绑定该老人");
            }
            return StubServer.ok(asBound(Api.find(elders, "id", r.param("id")), bind));
        });
        s.on("/api/elder/update", r -> {
            JSONObject bind = bindOf(binds, r.userId, r.param("id"));
            if (bind == null) {
                return StubServer.refuse(404, "未绑定该老人");
            }
            JSONObject elder = Api.find(elders, "id", r.param("id"));
            for (String key : new String[]{"name", "phone", "community"}) {
                elder.put(key, r.param(key));
            }
            bind.put("relationship", r.param("relationship"));
            return StubServer.ok(asBound(elder, bind));
        });
        s.on("/api/elder/unbind", r -> {
            JSONObject bind = bindOf(binds, r.userId, r.param("id"));
            if (bind == null) {
                return StubServer.refuse(404, "未绑定该老人");
            }
            for (int i = binds.length() - 1; i >= 0; i--) {
                if (binds.getJSONObject(i) == bind) {
                    binds.remove(i);
                }
            }
            return StubServer.ok(null);
        });
        s.on("/api/elder/cpi", r -> bindOf(binds, r.userId, r.param("id")) == null ? StubServer.refuse(404, "未绑定该老人")
                : StubServer.ok(Api.find(elders, "id", r.param("id")).opt("cpi")));
        s.on("/api/elder/order/list", r -> {
            if (bindOf(binds, r.userId, r.param("eldUserId")) == null) {
                return StubServer.refuse(404, "未绑定该老人");
            }
            return StubServer.pageOf(Api.filter(d.getJSONArray("orders"), "eldUserId", r.param("eldUserId")), r);
        });
        s.on("/api/elder/point/records", r -> {
            if (bindOf(binds, r.userId, r.param("elderId")) == null) {
                return StubServer.refuse(404, "未绑定该老人");
            }
            return StubServer.pageOf(Api.filter(d.getJSONArray("pointRecords"), "elderId", r.param("elderId")), r);
        });
        s.on("/api/equipment/positionInfo", r -> {
            if (bindOf(binds, r.userId, r.param("elderId")) == null) {
                return StubServer.refuse(404, "未绑定该老人");
            }
            return StubServer.ok(Api.find(elders, "id", r.param("elderId")).opt("position"));
        });
        s.onPage("/api/instruction/page", "instruction.html");
    }

    private static JSONObject bindOf(JSONArray binds, String userId, String elderId) throws Exception {
        for (int i = 0; userId != null && i < binds.length(); i++) {
            JSONObject bind = binds.getJSONObject(i);
            if (bind.getString("userId").equals(userId) && bind.getString("elderId").equals(elderId)) {
                return bind;
            }
        }
        return null;
    }

    /** The elder as the binding user reads it: with the relationship, without the codes. */
    private static JSONObject asBound(JSONObject elder, JSONObject bind) throws Exception {
        JSONObject copy = new JSONObject(elder.toString()).put("relationship", bind.getString("relationship"));
        copy.remove("qrCode");
        copy.remove("position");
        return copy;
    }
}
