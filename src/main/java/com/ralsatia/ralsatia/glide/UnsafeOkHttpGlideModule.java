package com.ralsatia.ralsatia.glide;

import android.content.Context;

import com.bumptech.glide.l;
import com.bumptech.glide.m;

import java.io.InputStream;

public class UnsafeOkHttpGlideModule implements com.bumptech.glide.e.a_2 {
  @Override
  public void a(Context context, m builder) {

  }

  @Override
  public void a(Context context, l registry) {
    // Registers OkHttpModelLoader's factory for com.bumptech.glide.load.b.d models as InputStream
    // loads, using the shared client.
    registry.a(com.bumptech.glide.load.b.d.class, InputStream.class,
            new OkHttpModelLoader.OkHttpLoaderFactory());
  }
}
