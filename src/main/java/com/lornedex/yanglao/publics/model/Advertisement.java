/*
 * Builds an advertisement from a JSON object. adId and advertisementUrl come straight from
 * optString, while content, link and acNumber keep their empty defaults unless the key is present
 * and non-null.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Advertisement implements Serializable{
    public String adId;
    public String advertisementUrl = "";
    public String content = "";
    public String link = "";
    public String acNumber = "";

    public Advertisement() {
    }

    public Advertisement(JSONObject json) {
        adId = json.optString("id");
        advertisementUrl = json.optString("advertisementUrl");
        if (json.has("content") && !json.isNull("content"))
            content = json.optString("content");
        if (json.has("link") && !json.isNull("link"))
            link = json.optString("link");
        if (json.has("acNum") && !json.isNull("acNum"))
            acNumber = json.optString("acNum");
    }
}
