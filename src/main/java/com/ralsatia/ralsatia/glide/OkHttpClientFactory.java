package com.ralsatia.ralsatia.glide;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client Glide loads images with. It keeps OkHttp's own certificate and host-name
 * checks.
 */
public class OkHttpClientFactory {

  public static OkHttpClient createClient() {
    return new OkHttpClient();
  }
}
