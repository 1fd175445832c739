package com.ralsatia.ralsatia.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Builds one fetcher per load. width and height are ignored.
 */
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {

  private final OkHttpClient client;

  public OkHttpModelLoader(OkHttpClient client) {
    this.client = client;
  }

  @Override
  public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
    return new OkHttpStreamFetcher(client, model);
  }


  /**
   * The default factory for {@link com.ralsatia.ralsatia.glide.OkHttpModelLoader}s.
   */
  public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * volatile with double-checked locking, so the client is built once and other threads see it
     * fully constructed.
     */
    private static volatile OkHttpClient sharedClient;
    private OkHttpClient client;

    private static OkHttpClient getSharedClient() {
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
    public OkHttpLoaderFactory(OkHttpClient client) {
      this.client = client;
    }

    @Override
    public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
      // Each loader from this factory reuses the factory's client.
      return new OkHttpModelLoader(client);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
