/*
 * Builds and sends a signed POST with xUtils. send syncs the headers map into WebView cookies and
 * adds device and app headers. It moves userID and the location entries from the params into
 * headers, signs the remaining params with RequestSigner, adds them and any files as body
 * parameters, and sends with 60-second timeouts. The caller's params map is changed in place.
 */
package com.ralsatia.ralsatia.network;

import android.os.Build;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DeviceIdentifier;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PostRequest {
  private StringBuilder url;
  private Map<String, String> params;
  private Map<String, String> headers;
  private Map<String, File> files;
  private RequestCallBack<String> callback;

  public PostRequest(String absoluteUrl) {
    this.url = new StringBuilder(absoluteUrl);
  }
  
  public static PostRequest create(String absoluteUrl) {
    return new PostRequest(absoluteUrl);
  }
  
  public PostRequest setParams(Map<String, String> params) {
    this.params = params;
    return this;
  }
  
  public PostRequest setFiles(Map<String, File> files) {
    this.files = files;
    return this;
  }
  
  public PostRequest setHeaders(Map<String, String> headers) {
    this.headers = headers;
    return this;
  }
  
  public PostRequest setCallback(RequestCallBack<String> callback) {
    this.callback = callback;
    return this;
  }
  
  public void send() {
    syncCookies();
    RequestParams entities = new RequestParams("UTF-8");

    StringBuilder postData = new StringBuilder();
    // A null map is replaced so the steps below can change it; getParams then returns this new
    // map.
    if (params == null) {
      params = new HashMap<String, String>();
    }
    
    
    entities.addHeader("UDID", DeviceIdentifier.getInstance().getUdid(LeCarShareApplication.appContext));
    entities.addHeader("DeviceToken", CacheManager.getInstance().getXgToken());
    entities.addHeader("OSType", "Android");
    entities.addHeader("OSVersion", String.valueOf(Build.VERSION.SDK_INT));
    entities.addHeader("AppVersion", LeCarShareApplication.getAppVersion());
    entities.addHeader("SPCode", CommonUtils.getSpCode(LeCarShareApplication.appContext));
    entities.addHeader("NetworkType", String.valueOf(CommonUtils.getNetworkType(LeCarShareApplication.appContext)));

    String userID ;
    boolean containsUserID = params.containsKey("userID");
    // userID is removed before signing, so it is sent only as a header. When the key is absent, an
    // empty string is passed to signParams.
    if (containsUserID) {
      userID = params.get("userID");
      entities.addHeader("userID", userID);
      params.remove("userID");
    } else {
      userID = "";
    }

    // The location entries are moved to headers and are not put back, so the caller's map loses
    // them.
    if (params.containsKey("LocationLongitude")) {
      entities.addHeader("LocationLongitude", params.get("LocationLongitude"));
      params.remove("LocationLongitude");
    }
    if (params.containsKey("LocationLatitude")) {
      entities.addHeader("LocationLatitude", params.get("LocationLatitude"));
      params.remove("LocationLatitude");
    }
    
    // 对参数签名
    RequestSigner.signParams(userID, params);
    // The body is read after signing, so any entry signParams adds to the map is sent too.
    for (String key : params.keySet()) {
      entities.addBodyParameter(key, params.get(key));
      postData.append(key).append("=").append(params.get(key)).append("&");
    }
    
    // After the restore and the sign removal, the map holds the caller's entries minus the two
    // location keys.
    if (containsUserID) {
      params.put("userID", userID);
    }

    // 签名之后移除sign
    params.remove("sign");

    // Files are added as body parameters under their map keys; a null or empty map adds none.
    if (files != null && !files.isEmpty()) {
      for (String key : files.keySet()) {
          entities.addBodyParameter(key, files.get(key));
      }
    }
    
    String absoluteUrl = url.toString();
    HttpUtils http = new HttpUtils();
    http.configDefaultHttpCacheExpiry(0);
    // Connect and socket timeouts are 60000 ms each, and the cache expiry is 0.
    http.configTimeout(60000);
    http.configSoTimeout(60000);
    http.send(HttpRequest.HttpMethod.POST, absoluteUrl, entities,
            callback);
  }

  private void syncCookies() {
    CookieUtils.setCookies(headers, url.toString());
  }
  
  public Map<String, String> getParams() {
    return params;
  }
}
