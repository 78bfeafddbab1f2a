// The endpoints of the stand-in API server, each computed from the server's data.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Api {
    static void register(final StubServer s) {
        s.on("/app/android/getVersioninfo", r -> StubServer.ok(s.data.getJSONObject("version")));

        s.on("/api/user/detail", r -> {
            JSONObject user = r.userId == null ? null : find(s.data.getJSONArray("users"), "id", r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            return StubServer.ok(publicUser(user));
        });
    }

    static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user as the app reads it, without the password. */
    static JSONObject publicUser(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.put("hasPass", user.optString("password").isEmpty() ? 0 : 1);
        return copy;
    }
}
