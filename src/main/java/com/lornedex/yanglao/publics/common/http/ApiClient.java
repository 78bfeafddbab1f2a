/*
 * Builds loopj HTTP clients that share one static header map and a persistent cookie store, and
 * sends GET and POST requests through them. initHeaders fills the map from the app version, SDK
 * level and current city, and createClient adds whatever the map holds at that moment, so
 * initHeaders must run first and again before later clients should carry new values. Each request
 * makes a fresh client and passes its URL through ApiHost.resolve.
 */
package com.lornedex.yanglao.publics.common.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.lornedex.yanglao.publics.MyApp;
import com.lornedex.yanglao.publics.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashMap;

public class ApiClient {
  private static final String LOG_TAG = Logger.tag(ApiClient.class);

  /**
   * Read by every client created afterwards; empty until initHeaders runs.
   */
  private static HashMap<String, String> headers = new HashMap<>();

  public static void initHeaders(Context context) {
    headers.clear();
    headers.put("Referer", "http://203.0.113.24:10390");

    String version = "";
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = packageInfo.versionName;
    } catch (Exception e) {
      Logger.error(LOG_TAG, "", e);
    }

    // With SDK level 28 and a failed version lookup this yields "android 28  yanglao_android",
    // with two spaces.
    String userAgent = String.format("android %d %s yanglao_android", Build.VERSION.SDK_INT, version);
    headers.put("User-Agent", userAgent);

    String cityId = "";
    if (MyApp.currentCity != null) {
      cityId = MyApp.currentCity.id;
    }
    // The same city id goes out under both header names, and it is empty when no current city is
    // set.
    headers.put("city_id", cityId);
    headers.put("cityId", cityId);

    headers.put("Accept", "*/*");
  }

  public static AsyncHttpClient createClient(final Context context, boolean sync) {
    AsyncHttpClient client;

    if (sync) {
      client = new SyncHttpClient();
    } else {
      client = new AsyncHttpClient();
    }

    // Each client gets a new store built on the context, and the library persists cookies, so a
    // session carries over between clients.
    PersistentCookieStore cookieStore = new PersistentCookieStore(context);
    client.setCookieStore(cookieStore);

    for (String key : headers.keySet()) {
      client.addHeader(key, headers.get(key));
    }

    return client;
  }

  public static void postRequest(Context context, String url, RequestParams params, ResponseHandlerInterface completeHandler) {
    Logger.debug(LOG_TAG, "post " + url);

    AsyncHttpClient client = createAsyncClient(context);
    client.post(context, ApiHost.resolve(url), params, completeHandler);
  }

  public static void getRequest(Context context, String url, ResponseHandlerInterface completeHandler) {
    Logger.debug(LOG_TAG, "get " + url);

    AsyncHttpClient client = createAsyncClient(context);
    client.get(context, ApiHost.resolve(url), completeHandler);
  }

  public static AsyncHttpClient createAsyncClient(Context context) {
    return createClient(context, false);
  }

  public static void getSyncRequest(Context context, String url, ResponseHandlerInterface handler) {
    Logger.debug(LOG_TAG, "getSync " + url);

    // SyncHttpClient runs the request on the calling thread and returns only after the handler has
    // run, so this call blocks its caller.
    AsyncHttpClient syncClient = createClient(context, true);
    syncClient.get(context, ApiHost.resolve(url), handler);
  }
}
