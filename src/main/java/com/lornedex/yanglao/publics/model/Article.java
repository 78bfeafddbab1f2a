/*
 * Builds an article from a JSON object, turning createDate into milliseconds and each element of
 * originalUrls into an ArticleImage with an id and pixel size.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Serializable {
    public String articleId;
    public String title;
    public String content;
    public String source = "";

    public String thumbnailUrl;
    public String imageUrl;
    public ArrayList<ArticleImage> images = new ArrayList<ArticleImage>();

    public int hits;
    public long createTime;

    public Article() {
    }

    public Article(JSONObject json) throws JSONException {
        articleId = json.optString("id");
        thumbnailUrl = json.optString("thumbnailUrl");
        imageUrl = json.optString("imgUrl");
        title = json.optString("title");
        // A date that fails to parse is logged and leaves createTime at 0, and the remaining
        // fields still load.
        try {
            createTime = DateUtils.parseToMillis(json.optString("createDate"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        content = json.optString("content");
        // hits stays 0 when the key is absent.
        if (json.has("hits")) {
            hits = json.optInt("hits");
        }

        if (json.has("source") && !json.isNull("source")) {
            source = json.optString("source");
        }

        // Each array element must be a JSON object, or getJSONObject throws JSONException out of
        // the constructor. A missing or null array leaves images empty.
        if (json.has("originalUrls") && !json.isNull("originalUrls")) {
            final JSONArray original_urls = json.getJSONArray("originalUrls");
            if (original_urls.length() > 0) {
                for (int i = 0; i < original_urls.length(); ++i) {
                    images.add(new ArticleImage(original_urls.getJSONObject(i)));
                }
            }
        }
    }

    public static class ArticleImage implements Serializable {
        public String imageId;
        public int imageWidth;
        public int imageHeight;

        /**
         * Missing keys give an empty id and zero width and height.
         */
        public ArticleImage(JSONObject json) {
            imageId = json.optString("imageId");
            imageWidth = json.optInt("imageWidth");
            imageHeight = json.optInt("imageHeight");
        }
    }
}
