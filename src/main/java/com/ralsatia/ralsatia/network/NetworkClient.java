/*
 * Static entry points for the app's GET, POST, multipart POST and download calls. Overloads fill
 * in null defaults and all lead to getWithParamsAndFallback or postWithFilesAndFallback. Those two
 * check connectivity, drop requests with an empty URL, and hand the rest to GetRequest or
 * PostRequest with a fresh, empty header map. download skips both checks.
 */
package com.ralsatia.ralsatia.network;

import android.text.TextUtils;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NetworkClient {

  /**
   * Always returns null.
   */
  public static String getDefaultUrl() {
    return null;
  }

  public static void get(String absoluteUrl, RequestCallBack<String> callback) {
    getWithFallback(null, absoluteUrl, callback);
  }

  public static void getWithFallback(LoadingController fallback,
      String absoluteUrl, RequestCallBack<String> callback) {
    getWithParamsAndFallback(fallback, absoluteUrl, null, callback);
  }

  public static void getWithParams(String absoluteUrl,
      Map<String, String> params, RequestCallBack<String> callback) {
    getWithParamsAndFallback(null, absoluteUrl, params, callback);
  }
  
  public static void getWithParamsAndFallback(LoadingController fallback,
      String absoluteUrl, Map<String, String> params,
      RequestCallBack<String> callback) {
    
    // 无网络时只做提示
    if (!NetworkUtils.isNetworkAvailable()) {
      // With no network, a given LoadingController gets showNetworkError; otherwise a toast is
      // shown. Either way no request is made and the callback is never invoked, so the caller gets
      // no completion.
      if (fallback == null) {
        DialogUtils.showToast(LeCarShareApplication.appContext, R.string.toast_net_not_link);
      } else {
        fallback.showNetworkError();
      }
      return;
    }
    
    // An empty URL also returns without calling the callback or showing anything.
    if (TextUtils.isEmpty(absoluteUrl)) {
      return;
    }
    
    // newParams is empty, so the cookie sync inside GetRequest sets no cookies.
    GetRequest.create(absoluteUrl)
      .setParams(params)
      .setHeaders(newParams())
      .setCallback(callback).send();
  }

  public static void post(String absoluteUrl,
      Map<String, String> params, RequestCallBack<String> callback) {
    postWithFallback(null, absoluteUrl, params, callback);
  }

  public static void post(LoadingController fallback, String absoluteUrl,
      Map<String, String> params, RequestCallBack<String> callback) {
    postWithFallback(fallback, absoluteUrl, params, callback);
  }

  public static void postWithFallback(LoadingController fallback,
      String absoluteUrl, Map<String, String> params,
      RequestCallBack<String> callback) {
    postWithFilesAndFallback(fallback, absoluteUrl, params, null, callback);
  }

  public static void postWithFiles(String absoluteUrl,
      Map<String, String> params, Map<String, File> files,
      RequestCallBack<String> callback) {
    postWithFilesAndFallback(null, absoluteUrl, params, files, callback);
  }

  public static void postWithFilesAndFallback(LoadingController fallback,
      String absoluteUrl, Map<String, String> params, Map<String, File> files,
      RequestCallBack<String> callback) {
    // 无网络时只做提示
    if (!NetworkUtils.isNetworkAvailable()) {
      // Same no-network handling as the GET path.
      if (fallback == null) {
        DialogUtils.showToast(LeCarShareApplication.appContext, R.string.toast_net_not_link);
      } else {
        fallback.showNetworkError();
      }
      return;
    }
    if (TextUtils.isEmpty(absoluteUrl)) {
      return;
    }
    
    // files may be null; PostRequest then adds no file parts.
    PostRequest.create(absoluteUrl)
      .setParams(params)
      .setFiles(files)
      .setHeaders(newParams())
      .setCallback(callback).send();
  }
  
  /**
   * No connectivity or empty-URL check is made before the download starts.
   */
  public static void download(String absoluteUrl, String savePath, RequestCallBack<File> callback) {
    DownloadBuilder.create(absoluteUrl)
      .setSavePath(savePath)
      .setCallback(callback)
      .start();
  }
  
  /**
   * Returns a new mutable HashMap on each call, so callers can fill it without sharing state.
   */
  public static Map<String, String> newParams() {
    Map<String, String> params = new HashMap<String, String>();
    return params;
  }

}
