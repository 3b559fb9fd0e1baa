package com.misaria.g08android.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/** Clears Glide's image caches (memory on the calling main thread, disk on a worker thread). */
public class GlideCacheUtil {
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    public void clearImageAllCache(Context context) {
        Glide.get(context).clearMemory();
        final Context app = context.getApplicationContext();
        new Thread(() -> Glide.get(app).clearDiskCache()).start();
    }
}
