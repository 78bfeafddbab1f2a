/*
 * Callback receiving a request's code, JSON and URL plus two extra values, and a GET method taking
 * a tag.
 */
package com.lornedex.yanglao.publics.common.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseCallback {
  public void onResult(int code, JSONObject json, String url, int extraData, Object extraRequestData) throws JSONException;

  public void getRequest(String url, String tag);
}
