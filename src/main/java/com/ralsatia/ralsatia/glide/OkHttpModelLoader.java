package com.ralsatia.ralsatia.glide;

import android.content.Context;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;

import java.io.InputStream;

import okhttp3.x;

/**
 * Builds one fetcher per load. width and height are ignored.
 */
public class OkHttpModelLoader implements l<com.bumptech.glide.load.b.d, InputStream> {

  private final x client;

  public OkHttpModelLoader(x client) {
    this.client = client;
  }

  @Override
  public com.bumptech.glide.load.a.c<InputStream> a(com.bumptech.glide.load.b.d model, int width, int height) {
    return new OkHttpStreamFetcher(client, model);
  }


  /**
   * The default factory for {@link com.ralsatia.ralsatia.glide.OkHttpModelLoader}s.
   */
  public static class OkHttpLoaderFactory implements m<com.bumptech.glide.load.b.d, InputStream> {
    /**
     * volatile with double-checked locking, so the client is built once and other threads see it
     * fully constructed.
     */
    private static volatile x sharedClient;
    private x client;

    private static x getSharedClient() {
      if (sharedClient == null) {
        synchronized (OkHttpLoaderFactory.class) {
          if (sharedClient == null) {
            sharedClient = OkHttpClientFactory.createClient();
          }
        }
      }
      return sharedClient;
    }

    /**
     * Constructor for a new Factory that runs requests using a static singleton client.
     */
    public OkHttpLoaderFactory() {
      // Every factory built this way shares the one static client.
      this(getSharedClient());
    }

    /**
     * Constructor for a new Factory that runs requests using given client.
     *
     * @param client this is typically an instance of {@code OkHttpClient}.
     */
    public OkHttpLoaderFactory(x client) {
      this.client = client;
    }

    @Override
    public l<com.bumptech.glide.load.b.d, InputStream> a(Context context, com.bumptech.glide.load.b.c multiFactory) {
      // Each loader from this factory reuses the factory's client.
      return new OkHttpModelLoader(client);
    }

    @Override
    public void a() {
      // Do nothing.
    }
  }
}
