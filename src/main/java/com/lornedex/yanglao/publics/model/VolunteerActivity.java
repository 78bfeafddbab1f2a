/*
 * Parses one volunteer activity from JSON, including its image lists and a few nested comments,
 * into public fields. Both constructors allocate the three lists first, so they are never null
 * even when the JSON omits the arrays. Nested ActivityComment objects extend Comment and call its
 * JSON constructor before reading their own keys, and ActivityImage objects are built only from
 * JSON.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lornedex.yanglao.publics.util.DateUtils;

public class VolunteerActivity implements Serializable {

    public VolunteerActivity() {
        thumbnailUrls = new ArrayList<String>();
        originalUrls = new ArrayList<ActivityImage>();
        comments = new ArrayList<ActivityComment>();
    }

    /**
     * Scalar fields fall back to optInt's 0, optBoolean's false and optString's ""; the optional
     * text fields keep their "" defaults when absent or null.
     */
    public VolunteerActivity(JSONObject json) throws JSONException {

        thumbnailUrls = new ArrayList<String>();
        originalUrls = new ArrayList<ActivityImage>();
        comments = new ArrayList<ActivityComment>();

        id = json.optString("id");
        // Both "starttime" and "endtime" are required, and getString throws if either is missing.
        // A parse failure leaves the remaining dates at 0; createDate comes last, so a missing or
        // malformed one leaves only createDate 0.
        try {
            startTime = DateUtils.parseToMillis(json.getString("starttime"));
            endTime = DateUtils.parseToMillis(json.getString("endtime"));
            createDate = DateUtils.parseToMillis(json.optString("createDate"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        theme = json.optString("theme");
        imgUrl = json.optString("imgUrl");

        voStatus = json.optInt("voStatus");
        serviceDuration = json.optInt("serviceDuration");
        points = json.optInt("points");
        joinWay = json.optInt("joinWay");
        joined = json.optBoolean("joined");
        voPraised = json.optBoolean("voPraised");
        hasCheck = json.optBoolean("hasCheck");

        if (json.has("joinTimeToNow")
                && !json.isNull("joinTimeToNow")) {
            joinTimeToNow = json.optString("joinTimeToNow");
        }

        if (json.has("content") && !json.isNull("content")) {
            content = json.optString("content");
        }

        if (json.has("description")
                && !json.isNull("description")) {
            description = json.optString("description");
        }

        if (json.has("thumbnailUrls") && !json.isNull("thumbnailUrls")) {
            // getJSONArray throws JSONException if the value is not an array, which aborts the
            // whole constructor.
            JSONArray array = json.getJSONArray("thumbnailUrls");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    thumbnailUrls.add(array.getString(i));
                }
            }
        }

        // Each element becomes an ActivityImage holding an image id and its size.
        if (json.has("originalUrls") && !json.isNull("originalUrls")) {
            JSONArray array = json.getJSONArray("originalUrls");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    ActivityImage image = new ActivityImage(
                            array.getJSONObject(i));
                    originalUrls.add(image);
                }
            }
        }

        if (json.has("comments") && !json.isNull("comments")) {
            JSONArray array = json.getJSONArray("comments");
            if (array.length() > 0) {
                // 最多取前3条
                int max = Math.min(array.length(), 3);
                for (int i = 0; i < max; i++) {
                    ActivityComment ac = new ActivityComment(
                            array.getJSONObject(i));
                    comments.add(ac);
                }
            }
        }

        // The counters come from "joines", "voPraises" and "voAppraisals", and each is 0 when
        // missing.
        team = json.optString("team");
        joinCount = json.optInt("joines");
        praiseCount = json.optInt("voPraises");
        appraisalCount = json.optInt("voAppraisals");
    }

    /**
     * Although it is declared after the constructor, this initializer runs before the constructor
     * body, which then replaces it with optString's value.
     */
    public String team = "";

    public static class ActivityComment extends Comment
            implements Serializable {

        /**
         * The no-arg constructor assigns another new list over the one from the field initializer.
         */
        public ActivityComment() {
            imageUrls = new ArrayList<String>();
        }

        /**
         * Comment's constructor runs first; then this class's field initializers create a fresh
         * imageUrls list before the body fills it. tweetId and tweetName keep "" unless their keys
         * hold non-null values.
         */
        public ActivityComment(JSONObject json) throws JSONException {
            super(json);

            if (json.has("tweetId") && !json.isNull("tweetId")) {
                tweetId = json.optString("tweetId");
            }

            if (json.has("tweetName")
                    && !json.isNull("tweetName")) {
                tweetName = json.optString("tweetName");
            }

            if (json.has("imageUrls") && !json.isNull("imageUrls")) {
                JSONArray array = json.getJSONArray("imageUrls");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        imageUrls.add(array.getString(i));
                    }
                }
            }
        }

        public String tweetId = "";
        public String tweetName = "";
        public ArrayList<String> imageUrls = new ArrayList<String>();

        @Override
        public String toString() {
            // Joins tweetId, publisherId and commentId with " ," between them; the last two are
            // fields inherited from Comment.
            return tweetId + " ," + publisherId + " ," + commentId;
        }
    }

    public String id;
    public String theme;
    public int serviceDuration;
    public long createDate;
    public long startTime;
    public long endTime;
    /** 积分 */
    public int points;

    public int joinWay;
    /** 是否已报名 */
    public boolean joined;
    /** 是否已签到 */
    public boolean hasCheck;
    /** 参加时间距离现在 */
    public String joinTimeToNow = "";
    public String content = "";
    public String description = "";
    public ArrayList<String> thumbnailUrls;
    public ArrayList<ActivityImage> originalUrls;
    public ArrayList<ActivityComment> comments;

    public String imgUrl;
    public int voStatus;
    public boolean voPraised = false;

    public int joinCount;
    public int praiseCount;
    public int appraisalCount;

    /**
     * No constructor here sets extraText, so it stays "" until assigned from outside.
     */
    public String extraText = "";

    public static class ActivityImage implements Serializable {

        /**
         * This is the only constructor, so every ActivityImage comes from a JSON object.
         */
        public ActivityImage(JSONObject json) {

            imageId = json.optString("imageId");
            imageWidth = json.optInt("imageWidth");
            imageHeight = json.optInt("imageHeight");
        }

        public String imageId;
        public int imageWidth;
        public int imageHeight;
    }
}
