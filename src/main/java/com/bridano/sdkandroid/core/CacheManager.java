/*
 * Deletes a campaign's cached video and, when the campaign has a thumbnail URL, its thumbnail from
 * the directories CacheStorage maps them to; a null campaign does nothing.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;

public class CacheManager extends CacheStorage {

    /** Deletes a campaign's cached video and thumbnail. */
    public static void removeCampaignFiles(Context context, Campaign campaign) {
        if (campaign == null) return;
        // The result of delete is ignored, so a missing file is not an error.
        file(context, CacheDirectoryType.vc_videos, campaign.getVideoUrl()).delete();
        if (campaign.getThumbnailUrl() != null) {
            file(context, CacheDirectoryType.vc_thumbnails, campaign.getThumbnailUrl()).delete();
        }
    }
}
