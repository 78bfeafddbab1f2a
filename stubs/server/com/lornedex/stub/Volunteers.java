// The stand-in API server's volunteer endpoints: the activities (paged), the detail with the user's join,
// joining (a completed profile and, where asked, the join command), cancelling, praise, comments, the
// sign-in by the activity's QR code (adding its points and hours to the user) and the user's own list.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Volunteers {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;
        final JSONArray activities = d.getJSONArray("volunteerActivities");
        final JSONArray comments = d.getJSONArray("volunteerComments");
        final JSONArray users = d.getJSONArray("users");

        s.on("/api/volunteer/activity/list", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < activities.length(); i++) {
                JSONObject activity = activities.getJSONObject(i);
                out.put(forUser(activity, r.userId).put("voAppraisals", Api.filter(comments, "voId", activity.getString("id")).length()));
            }
            return StubServer.pageOf(out, r);
        });
        s.on("/api/volunteer/activity/detail", r -> {
            JSONObject activity = Api.find(activities, "id", r.param("id"));
            if (activity == null) {
                return StubServer.ok(null);
            }
            JSONArray its = Api.filter(comments, "voId", activity.getString("id"));
            return StubServer.ok(forUser(activity, r.userId).put("comments", its).put("voAppraisals", its.length()));
        });
        s.on("/api/volunteer/activity/join", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            JSONObject activity = Api.find(activities, "id", r.param("voId"));
            if (user == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (activity == null) {
                return StubServer.refuse(404, "活动不存在");
            }
            for (String key : new String[]{"realname", "gender", "birthday", "serviceFields"}) {
                if (user.optString(key).isEmpty()) {
                    return StubServer.refuse(501, "请完善志愿者信息");
                }
            }
            if (activity.optInt("joinWay") == 1 && !activity.optString("command").equals(r.param("voCommand"))) {
                return StubServer.refuse(400, "报名口令错误");
            }
            if (joinOf(activity, r.userId) != null) {
                return StubServer.refuse(400, "您已报名");
            }
            JSONObject join = new JSONObject().put("userId", r.userId).put("hasCheck", activity.optBoolean("autoCheck"))
                    .put("signed", false);
            activity.getJSONArray("joiners").put(join);
            activity.put("joines", activity.optInt("joines") + 1);
            return StubServer.ok(new JSONObject().put("hasCheck", join.getBoolean("hasCheck")));
        });
        s.on("/api/volunteer/activity/cancel", r -> {
            JSONObject activity = Api.find(activities, "id", r.param("voId"));
            JSONObject join = activity == null || r.userId == null ? null : joinOf(activity, r.userId);
            if (join == null) {
                return StubServer.refuse(400, "您未报名该活动");
            }
            if (join.getBoolean("hasCheck")) {
                return StubServer.refuse(400, "报名已审核，不能取消");
            }
            JSONArray joiners = activity.getJSONArray("joiners");
            for (int i = 0; i < joiners.length(); i++) {
                if (joiners.getJSONObject(i) == join) {
                    joiners.remove(i);
                }
            }
            activity.put("joines", activity.optInt("joines") - 1);
            return StubServer.ok(null);
        });
        s.on("/api/volunteer/activity/praise/create", r -> {
            JSONObject activity = Api.find(activities, "id", r.param("voId"));
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (activity == null) {
                return StubServer.refuse(404, "活动不存在");
            }
            JSONArray praisers = activity.getJSONArray("praisers");
            for (int i = 0; i < praisers.length(); i++) {
                if (praisers.getString(i).equals(r.userId)) {
                    return StubServer.refuse(400, "您已点赞");
                }
            }
            praisers.put(r.userId);
            return StubServer.ok(null);
        });
        s.on("/api/volunteer/activity/comment/list", r -> StubServer.pageOf(Api.filter(comments, "voId", r.param("voId")), r));
        s.on("/api/volunteer/activity/comment/create", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (r.param("content").trim().isEmpty()) {
                return StubServer.refuse(400, "评论内容不能为空");
            }
            JSONObject comment = Activities.comment(d, r, "voId");
            comments.put(comment);
            return StubServer.ok(comment);
        });
        s.on("/api/volunteer/activity/sign", r -> {
            JSONObject user = Api.find(users, "id", r.userId == null ? "" : r.userId);
            JSONObject activity = Api.find(activities, "id", r.param("voId"));
            JSONObject join = activity == null || user == null ? null : joinOf(activity, r.userId);
            if (join == null || !join.getBoolean("hasCheck")) {
                return StubServer.refuse(400, "您未通过该活动的报名审核");
            }
            if (!activity.optString("signCode").equals(r.param("code"))) {
                return StubServer.refuse(400, "签到码无效");
            }
            if (join.getBoolean("signed")) {
                return StubServer.refuse(400, "您已签到");
            }
            join.put("signed", true);
            int points = activity.optInt("points");
            user.put("myPoints", user.optInt("myPoints") + points);
            user.put("myDuration", user.optInt("myDuration") + activity.optInt("serviceDuration"));
            d.getJSONArray("pointRecords").put(new JSONObject().put("id", "pr" + System.nanoTime()).put("userId", r.userId)
                    .put("usage", activity.getString("theme")).put("action", 1).put("pointsChange", points)
                    .put("pointsLeft", user.getInt("myPoints")).put("createDate", Orders.now()));
            return StubServer.ok(null);
        });
        s.on("/api/volunteer/activity/list/my", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            JSONArray mine = new JSONArray();
            for (int i = 0; i < activities.length(); i++) {
                JSONObject join = joinOf(activities.getJSONObject(i), r.userId);
                if (join != null) {
                    mine.put(forUser(activities.getJSONObject(i), r.userId).put("state", join.getBoolean("signed") ? 1 : 0));
                }
            }
            return StubServer.pageOf(mine, r);
        });
    }

    private static JSONObject joinOf(JSONObject activity, String userId) throws Exception {
        JSONArray joiners = activity.getJSONArray("joiners");
        for (int i = 0; i < joiners.length(); i++) {
            if (joiners.getJSONObject(i).getString("userId").equals(userId)) {
                return joiners.getJSONObject(i);
            }
        }
        return null;
    }

    /** The activity as the user sees it: joined, checked, praised, its praise count; without the joiners and the codes. */
    private static JSONObject forUser(JSONObject activity, String userId) throws Exception {
        JSONObject copy = new JSONObject(activity.toString());
        JSONObject join = userId == null ? null : joinOf(activity, userId);
        boolean praised = false;
        for (int i = 0; userId != null && i < activity.getJSONArray("praisers").length(); i++) {
            praised |= activity.getJSONArray("praisers").getString(i).equals(userId);
        }
        for (String key : new String[]{"joiners", "praisers", "command", "signCode", "autoCheck"}) {
            copy.remove(key);
        }
        return copy.put("joined", join != null).put("hasCheck", join != null && join.getBoolean("hasCheck")).put("voPraised", praised)
                .put("voPraises", activity.getJSONArray("praisers").length());
    }
}
