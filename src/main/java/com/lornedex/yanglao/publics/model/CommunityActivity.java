/*
 * Builds a community activity from a JSON object: first the scalar fields, then the dates,
 * location and optional texts, and last three arrays of thumbnails, full-size images and at most
 * three comments. Both constructors create the three lists, so they are never null after
 * construction and callers can iterate or append without checks. ActivityComment reuses Comment's
 * parsing and adds tweet fields and image URLs. ActivityImage holds one image's id, size and URL.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity implements Serializable {

    public int status;
    public String activityId;
    public String theme;//概要
    public String content = "";//内容
    public String description = "";//活动描述

    public int source;
    public long createTime;
    public long startTime;//活动开始时间
    public long endTime;//活动截止时间
    public String joinTimeText = "";

    public double latitude;
    public double longitude;

    public String imageUrl;
    public ArrayList<String> thumbnailUrls;
    public ArrayList<ActivityImage> originalUrls;
    public ArrayList<ActivityComment> comments;

    public boolean praised = false;
    public int praiseCount;
    public int appraisalCount;

    /**
     * -1 is the value kept when the JSON has no joinState.
     */
    public int joinState = -1;
    public boolean joined = false;
    public int joinCount;
    public boolean signed = false;
    public String careCenterName = "";

    public int forever;
    public String address = "";

    public CommunityActivity() {
        thumbnailUrls = new ArrayList<String>();
        originalUrls = new ArrayList<ActivityImage>();
        comments = new ArrayList<ActivityComment>();
    }

    public CommunityActivity(JSONObject json) throws JSONException {
        thumbnailUrls = new ArrayList<String>();
        originalUrls = new ArrayList<ActivityImage>();
        comments = new ArrayList<ActivityComment>();

        activityId = json.optString("id");
        // One try covers all three dates; createDate comes last, so a missing or malformed one
        // leaves only createTime 0.
        try {
            // getString throws JSONException for a missing starttime or endtime, and that
            // exception leaves the constructor. A parse failure on starttime also skips endTime
            // and createTime, so both stay 0.
            startTime = DateUtils.parseToMillis(json.getString("starttime"));
            endTime = DateUtils.parseToMillis(json.getString("endtime"));
            createTime = DateUtils.parseToMillis(json.optString("createDate"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A missing acSource defaults to 1, not 0.
        source = json.optInt("acSource", 1);
        status = json.optInt("acStatus");
        // signed is true only when hasSign equals 1; any other value or a missing key gives false.
        signed = json.optInt("hasSign") == 1;
        theme = json.optString("theme");
        praiseCount = json.optInt("acPraises");
        appraisalCount = json.optInt("acAppraisals");

        imageUrl = json.optString("imgUrl");

        joinState = json.optInt("joinState", -1);
        // joined and praised use optBoolean, so a missing key reads as false.
        joined = json.optBoolean("joined");
        joinCount = json.optInt("joines");
        praised = json.optBoolean("acPraised");

        if (json.has("careCenterName") && !json.isNull("careCenterName"))
            careCenterName = json.optString("careCenterName", "");

        forever = json.optInt("forever", 0);

        if (json.has("addressAll") && !json.isNull("addressAll"))
            address = json.optString("addressAll");

        // Coordinates stay 0.0 when lng or lat is absent or null.
        if (json.has("lng") && !json.isNull("lng"))
            longitude = json.optDouble("lng");

        if (json.has("lat") && !json.isNull("lat"))
            latitude = json.optDouble("lat");

        if (json.has("joinTimeToNow") && !json.isNull("joinTimeToNow"))
            joinTimeText = json.optString("joinTimeToNow");

        if (json.has("content") && !json.isNull("content"))
            content = json.optString("content");

        if (json.has("description") && !json.isNull("description"))
            description = json.optString("description");

        if (json.has("thumbnailUrls") && !json.isNull("thumbnailUrls")) {
            final JSONArray thumbnail_urls = json.getJSONArray("thumbnailUrls");
            if (thumbnail_urls.length() > 0) {
                for (int i = 0; i < thumbnail_urls.length(); ++i) {
                    thumbnailUrls.add(thumbnail_urls.getString(i));
                }
            }
        }

        // getJSONObject throws JSONException for an element that is not an object, which ends the
        // constructor early.
        if (json.has("originalUrls") && !json.isNull("originalUrls")) {
            final JSONArray original_urls = json.getJSONArray("originalUrls");
            if (original_urls.length() > 0) {
                for (int i = 0; i < original_urls.length(); ++i) {
                    originalUrls.add(new ActivityImage(original_urls.getJSONObject(i)));
                }
            }
        }

        if (json.has("comments") && !json.isNull("comments")) {
            final JSONArray comment_json = json.getJSONArray("comments");
            if (comment_json.length() > 0) {
                // With five comments in the array, the loop stops at i == 3, so only the first
                // three become ActivityComment entries.
                for (int i = 0; i < comment_json.length() && i < 3; ++i)//现在只显示3个评论
                    comments.add(new ActivityComment(comment_json.getJSONObject(i)));
            }
        }
    }

    public static class ActivityImage implements Serializable {
        public String imageId;
        public int imageWidth;
        public int imageHeight;
        public String originalUrl;

        public ActivityImage() {

        }

        /**
         * Reads originalUrl from the key originalUrls. Missing keys give empty strings and zero
         * sizes.
         */
        public ActivityImage(JSONObject json) {
            imageId = json.optString("imageId");
            imageWidth = json.optInt("imageWidth");
            imageHeight = json.optInt("imageHeight");
            originalUrl = json.optString("originalUrls");
        }
    }

    public static class ActivityComment extends Comment implements Serializable {
        public String tweetId = "";
        public String tweetName = "";
        public ArrayList<String> imageUrls = new ArrayList<String>();

        public ActivityComment() {
        }

        /**
         * Comment's constructor fills id, content, date and publisher first. tweetId, tweetName
         * and imageUrls keep their empty defaults unless their keys are present and non-null.
         */
        public ActivityComment(JSONObject json) throws JSONException {
            super(json);
            if (json.has("tweetId") && !json.isNull("tweetId"))
                tweetId = json.optString("tweetId");

            if (json.has("tweetName") && !json.isNull("tweetName"))
                tweetName = json.optString("tweetName");

            if (json.has("imageUrls") && !json.isNull("imageUrls")) {
                final JSONArray image_urls = json.getJSONArray("imageUrls");
                if (image_urls.length() > 0) {
                    for (int i = 0; i < image_urls.length(); ++i) {
                        imageUrls.add(image_urls.getString(i));
                    }
                }
            }
        }

        /**
         * Joins tweetId, publisherId and commentId with " ," between them; for example, ids t1, p1
         * and c1 give "t1 ,p1 ,c1".
         */
        @Override
        public String toString() {
            return tweetId + " ," + publisherId + " ," + commentId;
        }
    }
}
