package com.lornedex.yanglao.publics.common.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback that gives a parsed result together with its paging position.
 */
public interface ResponseCallback {
  public void onResult(int action, JSONObject data, final String message, int page, Object msg) throws JSONException;

  public void onStatus(String status, String message);
}
