/*
 * Glide module that leaves the builder options alone and sends every GlideUrl-to-InputStream load
 * through the OkHttp model loader and its shared client.
 */
package com.ralsatia.ralsatia.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class UnsafeOkHttpGlideModule implements GlideModule {
  /**
   * No options are changed, so Glide keeps its default configuration.
   */
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {

  }

  @Override
  public void registerComponents(Context context, Glide registry) {
    // Registers OkHttpModelLoader's factory for GlideUrl models as InputStream
    // loads, using the shared client.
    registry.register(GlideUrl.class, InputStream.class,
            new OkHttpModelLoader.OkHttpLoaderFactory());
  }
}
