package com.bridano.sdkandroid.core;

import android.content.Context;

import java.io.File;

/**
 * Gets a campaign's media into the cache. Nothing is fetched from outside here: a medium already
 * in the cache is recorded as there, any other fails.
 */
public class MediaDownloader {

    public enum DownloadType { VIDEO, THUMBNAIL }

    public MediaDownloader(Context context, String url, DownloadType type, Campaign campaign) {
        File file = CacheStorage.file(context, type == DownloadType.VIDEO ? CacheStorage.CacheDirectoryType.vc_videos : CacheStorage.CacheDirectoryType.vc_thumbnails, url);
        if (file.exists()) {
            SdkLogger.log(SdkInstance.get().isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] " + type + " of campaign " + campaign.getCampaignId() + " is cached: " + file, SdkLogger.LogLevel.LOG_INFO);
        } else {
            SdkLogger.log(SdkInstance.get().isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Could not download the " + type + " " + url + " of campaign " + campaign.getCampaignId(), SdkLogger.LogLevel.LOG_ERROR);
        }
    }
}
