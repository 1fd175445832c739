package com.ralsatia.ralsatia.glide;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.x;
import okhttp3.z;

/**
 * Fetches glideUrl with the given client and copies every header from c() onto the request.
 */
public class OkHttpStreamFetcher implements com.bumptech.glide.load.a.c {

  private final x client;
  private final com.bumptech.glide.load.b.d glideUrl;
  private InputStream stream;
  private ac response;

  @Override
  public Object a(Priority priority) throws Exception {
    return fetchStream(priority);
  }

  public OkHttpStreamFetcher(x client, com.bumptech.glide.load.b.d glideUrl) {
    this.client = client;
    this.glideUrl = glideUrl;
  }

  public InputStream fetchStream(Priority priority) throws Exception {
    z.a_2 requestBuilder = new z.a_2().a(glideUrl.b());
    for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
      String key = headerEntry.getKey();
      requestBuilder.b(key, headerEntry.getValue());
    }
    z request = requestBuilder.d();
    ab response = client.a(request).b();
    // Stored before the status check, so a() still closes it when this method throws.
    this.response = response.h();
    if (!response.d()) {
      throw new IOException("Request failed with code: " + response.c());
    }

    long contentLength = this.response.b();
    // Wraps the body stream with contentLength from b().
    stream = com.bumptech.glide.h.b_2.a(this.response.d(), contentLength);
    return stream;
  }

  @Override
  public void a() {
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

  @Override
  public void c() {
    // Do nothing.
  }

  @Override
  public String b() {
    return glideUrl.d();
  }
}
