package com.lornedex.yanglao.publics.common.http;

import android.content.Context;

import com.lornedex.yanglao.publics.util.Logger;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The request helper of BaseActivity and BaseFragment: sends requests through ApiClient, keeps the
 * page reached for each tag of a paged list, and hands every answer, or the error in its place, to
 * the ResponseCallback.
 */
public class RequestHelper {
  private static final String LOG_TAG = Logger.tag(RequestHelper.class);

  /** Stands for an answer that did not come; code -1 is shown as the connection failure. */
  public static final JSONObject NETWORK_ERROR = error("网络连接失败");
  /** Stands for a failed answer that had no JSON body. */
  public static final JSONObject UNKNOWN_ERROR = error("未知错误");

  public enum RequestMethod {
    Get, Post
  }

  private final Context context;
  private final ResponseCallback callback;
  private final HashMap<String, PageInfo> pages = new HashMap<>();
  /** Answers to requests sent before the last cancel are dropped. */
  private int generation = 0;

  public RequestHelper(Context context, ResponseCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * put fails only for a null name or a non-finite number, and neither can occur here.
   */
  private static JSONObject error(String message) {
    JSONObject json = new JSONObject();
    try {
      json.put("code", -1);
      json.put("msg", message);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return json;
  }

  /** Starts every paged list of this helper again from its first page. */
  public void init() {
    // After this, the next load of any tag asks for page 1 again.
    pages.clear();
  }

  public void cancel() {
    // Any answer still out now carries an older generation, and deliver drops it.
    generation++;
  }

  /**
   * Loads the next page of the list under tag; the page number comes back as onResult's int. Asks
   * nothing past the last page, nor while the tag's page is still out.
   */
  public void load(String url, String tag) {
    PageInfo pageInfo = pageOf(tag);
    // enabled stays false while a page is out, so repeated scrolling cannot ask for the same page
    // twice.
    if (!pageInfo.enabled || pageInfo.isLastPage()) {
      return;
    }
    pageInfo.enabled = false;
    int page = pageInfo.currentPage + 1;
    // For example, "…/list?type=1" asking for page 3 becomes "…/list?type=1&page=3".
    String pageUrl = url + (url.contains("?") ? "&" : "?") + "page=" + page;
    send(pageUrl, null, tag, page, null, RequestMethod.Get, pageInfo);
  }

  public void send(String url, RequestParams params, String tag, int extraData, Object extraRequestData,
      RequestMethod method) {
    // Without a PageInfo, a plain send never changes any paging state.
    send(url, params, tag, extraData, extraRequestData, method, null);
  }

  /** True once the last page of the list under tag has been loaded. */
  public boolean isCached(String tag) {
    return pageOf(tag).isLastPage();
  }

  private PageInfo pageOf(String tag) {
    PageInfo pageInfo = pages.get(tag);
    if (pageInfo == null) {
      pageInfo = new PageInfo();
      pages.put(tag, pageInfo);
    }
    return pageInfo;
  }

  private void send(String url, RequestParams params, final String tag, final int extraData,
      final Object extraRequestData, RequestMethod method, final PageInfo pageInfo) {
    // Captured at send time and compared with the current generation when the answer comes.
    final int sentGeneration = generation;
    ApiResponseHandler handler = new ApiResponseHandler(context) {
      @Override
      public void onSuccessData(JSONObject data) {
        if (pageInfo != null) {
          // The tag is freed even for a dropped answer, so the list can load again after a cancel.
          pageInfo.enabled = true;
          JSONObject body = data.optJSONObject("data");
          // An answer without totalPages is no page of a list, nor is one dropped after a cancel:
          // the next load asks again.
          if (body != null && body.has("totalPages") && sentGeneration == generation) {
            pageInfo.currentPage = extraData;
            // For example, page 2 of an answer with totalPages 5 sets currentPage to 2, so the
            // next load asks for page 3.
            pageInfo.totalPages = body.optInt("totalPages", extraData);
          }
        }
        deliver(200, data);
      }

      @Override
      public void handleResponse(JSONObject responseJson) {
        if (pageInfo != null) {
          // Frees the tag for the next load before the answer is handled further.
          pageInfo.enabled = true;
        }
        super.handleResponse(responseJson);
      }

      @Override
      public void handleFailure(int code, JSONObject json) {
        deliver(code, json);
      }

      private void deliver(int code, JSONObject json) {
        if (sentGeneration != generation) {
          return;
        }
        try {
          // A JSONException thrown by the callback is logged and goes no further.
          callback.onResult(code, json, tag, extraData, extraRequestData);
        } catch (JSONException e) {
          Logger.error(LOG_TAG, tag, e);
        }
      }
    };
    if (method == RequestMethod.Post) {
      ApiClient.postRequest(context, url, params, handler);
    } else {
      ApiClient.getRequest(context, url, handler);
    }
  }
}
