/*
 * Lets Glide load GlideUrl models as input streams through an OkHttp Call.Factory. The factory
 * gives the same call factory to every loader it builds, and each loader hands it with the URL to
 * an OkHttpStreamFetcher, so all image requests from one factory share that client.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.zalrerix.lelink2.base.cookie.client.OkHttpClientProvider;

import java.io.InputStream;

import okhttp3.Call;

public class OkHttpModelLoader implements ModelLoader {
  private final Call.Factory callFactory;

  /**
   * The model is cast to GlideUrl, so any other model type fails here with a ClassCastException.
   */
  @Override public DataFetcher getResourceFetcher(Object model, int width, int height) {
    return buildFetcher((GlideUrl) model, width, height);
  }

  public OkHttpModelLoader(Call.Factory client) {
    this.callFactory = client;
  }

  public DataFetcher<InputStream> buildFetcher(GlideUrl url, int width, int height) {
    return new OkHttpStreamFetcher(callFactory, url);
  }

  /** Factory for {@link OkHttpModelLoader}s, sharing one call factory by default. */
  public static class OkHttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * Volatile so the double-checked lazy set in getSharedCallFactory is seen by other threads;
     * shared by every factory built with the no-argument constructor.
     */
    private static volatile Call.Factory sharedCallFactory;

    private Call.Factory callFactory;

    public OkHttpModelLoaderFactory() {
      this(getSharedCallFactory());
    }

    public OkHttpModelLoaderFactory(Call.Factory client) {
      this.callFactory = client;
    }

    private static Call.Factory getSharedCallFactory() {
      // Checked once without the lock and again inside it, so concurrent first calls ask
      // OkHttpClientProvider for a client only once.
      if (sharedCallFactory == null) {
        synchronized (OkHttpModelLoaderFactory.class) {
          if (sharedCallFactory == null) {
              sharedCallFactory = OkHttpClientProvider.getClient();
          }
        }
      }
      return sharedCallFactory;
    }

    @Override public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
      return new OkHttpModelLoader(callFactory);
    }

    @Override
    public void teardown() {
      // Do nothing, this instance doesn't own the client.
    }
  }
}
