/*
 * Collects a URL, a save path and a callback; start passes them to an xUtils HttpUtils download.
 */
package com.ralsatia.ralsatia.network;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadBuilder {
  
  private StringBuilder url;
  private String savePath;
  private RequestCallBack<File> callback;
  
  public DownloadBuilder(String url) {
    this.url = new StringBuilder(url);
  }
  
  public static DownloadBuilder create(String absoluteUrl) {
    return new DownloadBuilder(absoluteUrl);
  }
  
  public DownloadBuilder setSavePath(String savePath) {
    this.savePath = savePath;
    return this;
  }
  
  public DownloadBuilder setCallback(RequestCallBack<File> callback) {
    this.callback = callback;
    return this;
  }
  
  public void start() {
    // Each start uses a new HttpUtils; the two true flags are the autoResume and autoRename
    // options of the download.
    new HttpUtils().download(url.toString(), savePath, true, true, callback);
  }
}
