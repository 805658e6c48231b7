/*
 * Configures Glide for the whole app through the OkHttp integration module. applyOptions sets
 * ARGB_8888 decoding and computes the device's default memory cache and bitmap pool sizes. It caps
 * those at 5 MB and 10 MB, keeping a default that is already smaller. It also installs a 100 MB
 * disk cache under "cache/images". The disk-cache directory is resolved inside the factory's
 * build(), not when the options are applied.
 */
package com.lannoro.lib.imageloader;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.lannoro.lib.util.StorageUtils;

import java.io.File;

public class ConfigurationGlide extends OkHttpGlideModule {
    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // This acts as a minimum. A computed default of 8 MB becomes 5 MB, while a default of 3 MB
        // stays 3 MB. The pool on the next line follows the same rule with a 10 MB cap.
        int customMemoryCacheSize = defaultMemoryCacheSize > 5 * 1024 * 1024 ? 5 * 1024 * 1024 : defaultMemoryCacheSize;//5MB
        int customBitmapPoolSize = defaultBitmapPoolSize > 10 * 1024 * 1024 ? 10 * 1024 * 1024 : defaultBitmapPoolSize;//10MB

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

        // The anonymous factory captures context, which is why the parameter is final.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                int maxSize = 100 * 1024 * 1024;//100MB
                File cacheLocation = StorageUtils.getCacheDirectory(context, "cache/images");
                return DiskLruCacheWrapper.get(cacheLocation, maxSize);
            }
        });
    }
}
