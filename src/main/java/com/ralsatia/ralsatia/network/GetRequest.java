/*
 * Builds and sends a GET with xUtils. Parameters are encoded into the URL query by
 * RequestSigner.buildQueryString, the headers map is written as WebView cookies for the URL host,
 * and the callback receives the body as a string.
 */
package com.ralsatia.ralsatia.network;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public class GetRequest {
  private StringBuilder url;
  private Map<String, String> params;
  private Map<String, String> headers;
  private RequestCallBack<String> callback;

  public GetRequest(String absoluteUrl) {
    this.url = new StringBuilder(absoluteUrl);
  }
  
  public static GetRequest create(String absoluteUrl) {
    return new GetRequest(absoluteUrl);
  }
  
  /**
   * Call at most once: each call appends "?" plus the query to the URL. A map that encodes to an
   * empty string leaves the URL unchanged.
   */
  public GetRequest setParams(Map<String, String> params) {
    this.params = params;
    String urlParams = RequestSigner.buildQueryString(params);
    if (!TextUtils.isEmpty(urlParams)) {
      url.append("?").append(urlParams);
    }
    return this;
  }
  
  public GetRequest setHeaders(Map<String, String> headers) {
    this.headers = headers;
    return this;
  }

  public GetRequest setCallback(RequestCallBack<String> callback) {
    this.callback = callback;
    return this;
  }
  
  public void send() {
    syncCookies();
    HttpUtils http = new HttpUtils();
    // Cache expiry 0 and three retries. The RequestParams carry no fields, because the parameters
    // are already in the URL.
    http.configDefaultHttpCacheExpiry(0);
    RequestParams entities = new RequestParams("UTF-8");
    http.configRequestRetryCount(3);
    
    http.send(HttpRequest.HttpMethod.GET, url.toString(), entities, callback);
  }

  /**
   * The headers map is stored as cookies, not sent as HTTP headers.
   */
  private void syncCookies() {
    CookieUtils.setCookies(headers, url.toString());
  }
  
  public Map<String, String> getParams() {
    return params;
  }

}
