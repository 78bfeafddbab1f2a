package com.lornedex.yanglao.publics.common.http;

/**
 * The one setting for where the API server is: the system property "yanglao.api.host" (for example
 * "http://127.0.0.1:8080") takes the place of the coded server origins; without it the coded
 * address stays.
 */
public final class ApiHost {
  private static final String[] CODED_ORIGINS = {"http://203.0.113.10:10390", "http://203.0.113.24:10390", "http://203.0.113.1:10390"};

  public static String resolve(String url) {
    String host = System.getProperty("yanglao.api.host");
    // A null URL, or an unset or empty property, leaves the URL unchanged.
    if (url == null || host == null || host.isEmpty()) {
      return url;
    }
    for (String origin : CODED_ORIGINS) {
      if (url.startsWith(origin)) {
        return host + url.substring(origin.length());
      }
    }
    return url;
  }
}
