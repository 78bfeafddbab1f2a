// The stand-in API server's account endpoints: register, log in (password, SMS code, QQ, WeChat),
// reset a password, the user's detail, log out, the agreement page.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Account {
    static void register(final StubServer s) throws Exception {
        final JSONArray users = s.data.getJSONArray("users");

        s.on("/api/registe/getVerifycode", r -> {
            String phone = Api.decryptPhone(r.param("phone"));
            if (Api.find(users, "phone", phone) != null) {
                return StubServer.refuse(501, "您的手机号码已注册，请直接登录");
            }
            Api.issueCode("registe", phone);
            return StubServer.ok(null);
        });
        s.on("/api/registe_v2", r -> {
            String phone = r.param("phone");
            if (Api.find(users, "phone", phone) != null) {
                return StubServer.refuse(501, "您的手机号码已注册，请直接登录");
            }
            if (!Api.checkCode("registe", phone, r.param("verifycode"))) {
                return StubServer.refuse(400, "验证码错误");
            }
            JSONObject user = new JSONObject().put("id", "u" + (users.length() + 1)).put("phone", phone)
                    .put("password", r.param("password")).put("nickname", phone).put("myPoints", 0).put("myDuration", 0);
            users.put(user);
            return StubServer.ok(null);
        });
        s.on("/api/blrapp/doAction", r -> {
            JSONObject user = Api.find(users, "phone", r.param("username"));
            if (user == null) {
                return StubServer.refuse(404, "该手机号码未注册");
            }
            if (!"0106".equals(r.param("actionId")) || !user.optString("password").equals(r.param("password"))) {
                return StubServer.refuse(403, "用户名或密码错误");
            }
            r.login(user.getString("id"));
            return StubServer.ok(null);
        });
        s.on("/api/user/login/getVerifycode", r -> {
            String phone = Api.decryptPhone(r.param("phone"));
            if (Api.find(users, "phone", phone) == null) {
                return StubServer.refuse(404, "该手机号码未注册");
            }
            Api.issueCode("login", phone);
            return StubServer.ok(null);
        });
        s.on("/api/user/login", r -> {
            JSONObject user = Api.find(users, "phone", r.param("phone"));
            if (user == null || !Api.checkCode("login", r.param("phone"), r.param("verifycode"))) {
                return StubServer.refuse(400, "验证码错误");
            }
            r.login(user.getString("id"));
            return StubServer.ok(null);
        });
        s.on("/api/retrievePassword/getVerifycode", r -> {
            String phone = Api.decryptPhone(r.param("phone"));
            if (Api.find(users, "phone", phone) == null) {
                return StubServer.refuse(404, "该手机号码未注册");
            }
            Api.issueCode("retrieve", phone);
            return StubServer.ok(null);
        });
        s.on("/api/retrievePassword/checkPhone", r -> {
            if (!Api.checkCode("retrieve", r.param("phone"), r.param("verifycode"))) {
                return StubServer.refuse(400, "验证码错误");
            }
            return StubServer.ok(Api.newResetToken(r.param("phone")));
        });
        s.on("/api/retrievePassword_v2", r -> {
            JSONObject user = Api.find(users, "phone", r.param("phone"));
            if (user == null || !Api.useResetToken(r.param("phone"), r.param("randomcode"))) {
                return StubServer.refuse(400, "请重新验证手机号码");
            }
            user.put("password", r.param("password"));
            return StubServer.ok(null);
        });
        s.on("/api/user/detail", r -> {
            JSONObject user = r.userId == null ? null : Api.find(users, "id", r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            return StubServer.ok(Api.publicUser(user));
        });
        s.on("/api/user/qq", r -> thirdParty(r, users, "qqOpenId", "bindQQ", r.param("openId")));
        s.on("/api/user/wx", r -> thirdParty(r, users, "wxCode", "bindWX", r.param("code")));
        s.on("/api/auth/logout", r -> {
            r.logout();
            return StubServer.ok(null);
        });
        s.onPage("/api/agreement/page", "agreement.html");
    }

    /** Logs in by, binds or unbinds a QQ or WeChat account. */
    private static JSONObject thirdParty(StubServer.Request r, JSONArray users, String key, String flag, String id) throws Exception {
        if ("login".equals(r.param("type"))) {
            JSONObject user = id.isEmpty() ? null : Api.find(users, key, id);
            if (user == null) {
                return StubServer.refuse(404, "该账号未绑定手机号码");
            }
            r.login(user.getString("id"));
            return StubServer.ok(null);
        }
        JSONObject user = r.userId == null ? null : Api.find(users, "id", r.userId);
        if (user == null) {
            return StubServer.refuse(401, "用户未登录，请先登录或注册！");
        }
        boolean bind = "bind".equals(r.param("type"));
        user.put(key, bind ? id : "");
        user.put(flag, bind ? 1 : 0);
        return StubServer.ok(null);
    }
}
