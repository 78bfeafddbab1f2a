/*
 * Turns JSON responses into either a data callback or a centered toast. onSuccess unwraps a "ret"
 * object if present and passes code 200 to onSuccessData, which subclasses override. Any other
 * code, and every HTTP failure, goes to handleResponse, which toasts a fixed message for null and
 * otherwise hands the code to handleFailure.
 */
package com.lornedex.yanglao.publics.common.http;

import android.content.Context;

import com.lornedex.yanglao.publics.R;
import com.lornedex.yanglao.publics.util.AppUtils;
import com.lornedex.yanglao.publics.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApiResponseHandler extends JsonHttpResponseHandler {
  private Context context;

  public ApiResponseHandler(Context context) {
    this.context = context;
  }

  public void onSuccessData(JSONObject data) {
    // sub class implement 子类实现
  }

  public void handleFailure(int code, JSONObject json) {
    // -1 is the default when the JSON has no code, so it counts as a failed connection; other
    // codes show the server's message, or nothing when it is empty.
    if (code == -1) {
      ToastUtil.showCenter(R.string.connect_service_fail);
    } else {
      String message = AppUtils.parseMessage(json);
      if (!message.isEmpty()) {
        ToastUtil.showCenter(message);
      }
    }
  }

  public void handleResponse(JSONObject responseJson) {
    if (responseJson == null) {
      ToastUtil.showCenter("连接服务器失败，请检查网络或稍后重试");
    } else {

      int code = responseJson.optInt("code", -1);
      handleFailure(code, responseJson);
    }
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    JSONObject json = response;
    if (response.has("ret")) {
      // If "ret" is not a JSON object this yields null, the code becomes -1 and handleResponse
      // shows the fixed connection-failure toast.
      json = response.optJSONObject("ret");
    }

    int c = json != null ? json.optInt("code", -1) : -1;

    if (c == 200) {
      onSuccessData(json);
    } else {
      handleResponse(json);
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String response,
      Throwable throwable) {
    handleResponse(RequestHelper.NETWORK_ERROR);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers,
      Throwable throwable, JSONObject data) {
    handleResponse(data == null ? RequestHelper.UNKNOWN_ERROR : data);
  }
}
