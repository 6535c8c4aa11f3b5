/*
 * Configures Glide for the app: image URLs are fetched through the OkHttp loader from
 * OkHttpModelLoader, the in-memory caches are enlarged over Glide's computed defaults, and the
 * disk cache lives in the app cache directory.
 */
package com.zalrerix.lelink2.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.zalrerix.lelink2.application.LVApplication;

import java.io.File;
import java.io.InputStream;

public class LVGlideModule extends OkHttpGlideModule{
    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class,
                new OkHttpModelLoader.OkHttpModelLoaderFactory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // Both sizes are scaled by 1.2 and truncated, so a computed default of 20,000,000 bytes
        // becomes a 24,000,000-byte cache.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

        // 100 MiB, that is 104,857,600 bytes, the upper bound for the disk LRU cache.
        int diskCacheSize = 100 * 1024 * 1024;
        builder.setDiskCache(new DiskLruCacheFactory(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // The directory is ensured every time Glide asks for it, so it exists before the
                // cache uses it even if it was removed meanwhile.
                FileUtil.ensureDirectory(LVApplication.getAppCacheDir().getAbsolutePath());
                return LVApplication.getAppCacheDir();
            }
        }, diskCacheSize));

    }
}
