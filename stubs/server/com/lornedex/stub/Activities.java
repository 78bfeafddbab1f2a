// The stand-in API server's community activity endpoints: the list (paged), the detail with its join
// count and comments, joining, and comments with text, emoji codes and uploaded photos.
package com.lornedex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class Activities {
    static void register(final StubServer s) throws Exception {
        final JSONObject d = s.data;
        final JSONArray activities = d.getJSONArray("activities");
        final JSONArray comments = d.getJSONArray("activityComments");

        s.on("/api/activity/list", r -> StubServer.pageOf(withJoined(activities, comments, r), r));
        s.on("/api/activity/detail", r -> {
            JSONObject activity = r.param("id").isEmpty() ? Api.find(activities, "acNum", r.param("acNum"))
                    : Api.find(activities, "id", r.param("id"));
            if (activity == null) {
                return StubServer.refuse(404, "活动不存在");
            }
            JSONObject detail = joined(activity, r);
            JSONArray its = Api.filter(comments, "acId", activity.getString("id"));
            detail.put("comments", its).put("acAppraisals", its.length());
            return StubServer.ok(detail);
        });
        s.on("/api/activity/join", r -> {
            JSONObject activity = Api.find(activities, "id", r.param("acId"));
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (activity == null) {
                return StubServer.refuse(404, "活动不存在");
            }
            JSONArray joiners = activity.optJSONArray("joiners");
            if (joiners == null) {
                joiners = new JSONArray();
                activity.put("joiners", joiners);
            }
            for (int i = 0; i < joiners.length(); i++) {
                if (r.userId.equals(joiners.getString(i))) {
                    return StubServer.refuse(400, "您已报名");
                }
            }
            joiners.put(r.userId);
            activity.put("joines", activity.optInt("joines") + 1);
            return StubServer.ok(null);
        });
        s.on("/api/activity/comment/list", r -> StubServer.pageOf(Api.filter(comments, "acId", r.param("acId")), r));
        s.on("/api/activity/comment/create", r -> {
            if (r.userId == null) {
                return StubServer.refuse(401, "用户未登录，请先登录或注册！");
            }
            if (r.param("content").trim().isEmpty()) {
                return StubServer.refuse(400, "评论内容不能为空");
            }
            JSONObject comment = comment(d, r, "acId");
            comments.put(comment);
            return StubServer.ok(comment);
        });
    }

    /** A new comment of the user's on the item named by the key, with the uploaded photos. */
    static JSONObject comment(JSONObject d, StubServer.Request r, String key) throws Exception {
        JSONObject user = Api.find(d.getJSONArray("users"), "id", r.userId);
        JSONArray images = new JSONArray();
        for (int i = 1; r.uploads.containsKey("image" + i); i++) {
            images.put(r.uploads.get("image" + i));
        }
        JSONObject comment = new JSONObject().put("id", "cm" + System.nanoTime()).put(key, r.param(key))
                .put("content", r.param("content")).put("createDate", Orders.now()).put("puId", r.userId)
                .put("puName", user.optString("nickname")).put("puAvatar", user.isNull("avatar") ? "" : user.getString("avatar")).put("imageUrls", images);
        if (!r.param("tweetId").isEmpty() || !r.param("tweetName").isEmpty()) {
            comment.put("tweetId", r.param("tweetId")).put("tweetName", r.param("tweetName"));
        }
        return comment;
    }

    /** The activities with "joined" for the user asking and the count of the comments held. */
    private static JSONArray withJoined(JSONArray activities, JSONArray comments, StubServer.Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < activities.length(); i++) {
            JSONObject activity = activities.getJSONObject(i);
            out.put(joined(activity, r).put("acAppraisals", Api.filter(comments, "acId", activity.getString("id")).length()));
        }
        return out;
    }

    /** The activity with "joined" for the user asking. */
    private static JSONObject joined(JSONObject activity, StubServer.Request r) throws Exception {
        JSONObject copy = new JSONObject(activity.toString());
        JSONArray joiners = activity.optJSONArray("joiners");
        boolean joined = false;
        for (int i = 0; joiners != null && i < joiners.length(); i++) {
            joined |= joiners.getString(i).equals(r.userId);
        }
        copy.remove("joiners");
        return copy.put("joined", joined);
    }
}
