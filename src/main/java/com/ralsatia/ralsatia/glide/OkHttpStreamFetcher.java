/*
 * Fetches the bytes at a Glide URL with a blocking OkHttp call and returns the response body as a
 * stream wrapped in ContentLengthInputStream. loadData delegates to fetchStream, which keeps the
 * body and the wrapped stream in fields so that cleanup can close both after the load.
 */
package com.ralsatia.ralsatia.glide;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches glideUrl with the given client and copies every header from getHeaders() onto the request.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

  /**
   * Both fields come from the model loader and stay fixed for the life of this fetcher.
   */
  private final OkHttpClient client;
  private final GlideUrl glideUrl;
  /**
   * Set only when fetchStream succeeds; cleanup closes it.
   */
  private InputStream stream;
  /**
   * Holds the body of the last response, even a failed one, so cleanup can release the connection.
   */
  private ResponseBody response;

  @Override
  public InputStream loadData(Priority priority) throws Exception {
    return fetchStream(priority);
  }

  public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
    this.client = client;
    this.glideUrl = glideUrl;
  }

  public InputStream fetchStream(Priority priority) throws Exception {
    Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
    for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
      String key = headerEntry.getKey();
      requestBuilder.addHeader(key, headerEntry.getValue());
    }
    Request request = requestBuilder.build();
    // execute blocks the calling thread until the response headers arrive, so this must run off
    // the main thread.
    Response response = client.newCall(request).execute();
    // Stored before the status check, so cleanup() still closes it when this method throws.
    this.response = response.body();
    if (!response.isSuccessful()) {
      throw new IOException("Request failed with code: " + response.code());
    }

    // OkHttp reports -1 here when the length is unknown.
    long contentLength = this.response.contentLength();
    // Wraps the body stream with contentLength from contentLength().
    stream = ContentLengthInputStream.obtain(this.response.byteStream(), contentLength);
    return stream;
  }

  @Override
  public void cleanup() {
    // The stream is closed before the body; a close failure on the stream is swallowed so the body
    // is still closed.
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {
      // Ignored
    }
    if (response != null) {
      response.close();
    }
  }

  /**
   * An in-flight call is not interrupted and runs until the server responds.
   */
  @Override
  public void cancel() {
    // Do nothing.
  }

  /**
   * The cache key comes from the URL, so two fetchers for the same URL share cached data.
   */
  @Override
  public String getId() {
    return glideUrl.getCacheKey();
  }
}
