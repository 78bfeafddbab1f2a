// The stand-in API server's user-centre endpoints: the profile, the avatar, changing the phone and the
// password, points and their records, the city's hotline, the card page and feedback.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Users {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;
        final JSONArray users = d.getJSONArray("users");

        s.on("/api/user/updateInfo", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            for (String key : new String[]{"nickname", "realname", "gender", "birthday", "serviceFields"}) {
                if (r.params.containsKey(key)) {
                    user.put(key, r.param(key));
                }
            }
            return StubServer.ok(Api.publicUser(user));
        });
        s.on("/api/user/modifyHead", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (!r.uploads.containsKey("avatar")) {
                return StubServer.refuse(400, "请选择头像");
            }
            user.put("avatar", r.uploads.get("avatar"));
            return StubServer.ok(user.getString("avatar"));
        });
        s.on("/api/user/oldPhone/getVerifycode", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            Api.issueCode("oldPhone", user.getString("phone"));
            return StubServer.ok(null);
        });
        s.on("/api/user/checkPhone", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null || !Api.checkCode("oldPhone", user.getString("phone"), r.param("verifycode"))) {
                return StubServer.refuse(400, "验证码错误");
            }
            return StubServer.ok(Api.newResetToken(user.getString("phone")));
        });
        s.on("/api/user/newPhone/getVerifycode", r -> {
            String phone = Api.decryptPhone(r.param("phone"));
            if (Api.find(users, "phone", phone) != null) {
                return StubServer.refuse(501, "该手机号码已注册");
            }
            Api.issueCode("newPhone", phone);
            return StubServer.ok(null);
        });
        s.on("/api/user/modifyPhone", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (!Api.checkCode("newPhone", r.param("phone"), r.param("verifycode"))) {
                return StubServer.refuse(400, "验证码错误");
            }
            if (!Api.useResetToken(user.getString("phone"), r.param("randomcode"))) {
                return StubServer.refuse(400, "请重新验证原手机号码");
            }
            user.put("phone", r.param("phone"));
            r.logout();
            return StubServer.ok(null);
        });
        s.on("/api/user/modifyPassword_v2", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (!user.optString("password").equals(r.param("oldPassword"))) {
                return StubServer.refuse(400, "当前密码错误");
            }
            if (!r.param("newPassword").equals(r.param("confirmPassword"))) {
                return StubServer.refuse(400, "两次密码输入不一致");
            }
            user.put("password", r.param("newPassword"));
            r.logout();
            return StubServer.ok(null);
        });
        s.on("/api/user/setPassword", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (!user.optString("password").isEmpty()) {
                return StubServer.refuse(400, "已设置密码");
            }
            user.put("password", r.param("password"));
            return StubServer.ok(null);
        });
        s.on("/api/user/point/points", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            return StubServer.ok(user.optInt("myPoints"));
        });
        s.on("/api/user/point/records", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            return StubServer.pageOf(Api.filter(d.getJSONArray("pointRecords"), "userId", r.userId), r);
        });
        s.on("/api/getHotline", r -> {
            JSONObject hotlines = d.getJSONObject("hotlines");
            return StubServer.ok(hotlines.optString(r.cityId, hotlines.getString("")));
        });
        s.onPage("/api/qrcodeDownload/page", "qrcode.html");
        s.on("/api/feedback/create", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (r.param("content").trim().isEmpty()) {
                return StubServer.refuse(400, "请输入反馈内容");
            }
            d.getJSONArray("feedbacks").put(new JSONObject().put("userId", r.userId)
                    .put("content", r.param("content")).put("createDate", Orders.now()));
            return StubServer.ok(null);
        });
    }
}
