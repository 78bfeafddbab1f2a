/*
 * Builds a comment from a JSON object, taking the publisher's id, name and avatar from the
 * pu-prefixed keys and turning createDate into milliseconds. A date that fails to parse is logged
 * and leaves createTime at 0.
 */
package com.lornedex.yanglao.publics.model;

import com.lornedex.yanglao.publics.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONObject;

public class Comment implements Serializable {
    public String commentId;
    public String content;
    public long createTime;

    //评论者信息
    public String publisherId;
    public String publisherName;
    public String publisherAvatar;

    public Comment() {
    }

    public Comment(JSONObject json) {
        commentId = json.optString("id");
        content = json.optString("content");
        try {
            createTime = DateUtils.parseToMillis(json.optString("createDate"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        publisherId = json.optString("puId");
        publisherAvatar = json.optString("puAvatar");
        publisherName = json.optString("puName");
    }
}
