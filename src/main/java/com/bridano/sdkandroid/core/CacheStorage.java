package com.bridano.sdkandroid.core;

import android.content.Context;

import java.io.File;

/**
 * Where the campaigns' media are kept: one app directory per type, each file named after its url.
 */
public class CacheStorage {

    public enum CacheDirectoryType { vc_videos, vc_thumbnails }

    static File file(Context context, CacheDirectoryType type, String url) {
        return new File(context.getDir(type.name(), Context.MODE_PRIVATE), url);
    }
}
