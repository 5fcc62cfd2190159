/*
 * Session manager that launches the video ad activity for a placement code. playVideo is the entry
 * point: when enabled and neither restricted mode nor a playing video applies, it takes the full
 * path that fetches a ready campaign, downloads a missing thumbnail, reports a view, sends a
 * campaign request and starts MovieActivity with an optional animation. Otherwise it takes a
 * minimal path that starts MovieActivity with fresh default settings. Both paths set the shared
 * currentCampaign and notify the listener that the view will appear.
 */
package com.bridano.sdkandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridano.sdkandroid.core.AnalyticsReporter;
import com.bridano.sdkandroid.core.CacheStorage;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.CampaignRequest;
import com.bridano.sdkandroid.core.EventNotifier;
import com.bridano.sdkandroid.core.MediaDownloader;
import com.bridano.sdkandroid.core.SdkInstance;
import com.bridano.sdkandroid.core.SdkLogger;
import com.bridano.sdkandroid.core.SdkSettings;
import com.bridano.sdkandroid.core.SessionManager;

/**
 * Class that give you the possibility to show BridaNo ads
 */
public class VideoAdPlayer extends SessionManager {

    public VideoAdPlayer(Context context, SdkInstance instance) {
        super(context, instance);
    }

    // region Private methods
    private void playCampaign(Context currentContext, String placementCode) {
        Campaign campaign = findCampaign(placementCode);
        SdkLogger.log(config != null && config.isLoggingEnabled() && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Playing a video for the placement " + placementCode, SdkLogger.LogLevel.LOG_INFO);
        if (currentContext != null) {
            if (config.getListener() != null) config.getListener().bridaNoViewWillAppear();

            currentCampaign = campaign;
            Intent movieActivity = new Intent(currentContext, MovieActivity.class);
            Bundle sBundle = new Bundle();
            sBundle.putSerializable("campaign", campaign);
            sBundle.putSerializable("settings", new SdkSettings());

            movieActivity.putExtras(sBundle);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context passed in is not an
            // Activity, such as an application context.
            movieActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentContext.startActivity(movieActivity);
        } else {
            SdkLogger.log(config != null && config.isLoggingEnabled() && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", SdkLogger.LogLevel.LOG_ERROR);
        }
    }

    /**
     * Full launch path. It clears the closed flag first, then sets videoPlaying, so a later
     * playVideo call while it is still set takes the fallback path.
     */
    private void playCampaignWithAnimation(Context currentContext, String placementCode, int animation) {
        setIsClosed(false);
        Campaign campaign = getReadyCampaign(placementCode);
        if (campaign != null) {
            SdkLogger.log(config != null && config.isLoggingEnabled() && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo]\u00a0Playing a video for the placement " + placementCode, SdkLogger.LogLevel.LOG_INFO);
            if (currentContext != null && settings != null) {
                videoPlaying = true;

                if (config.getListener() != null) config.getListener().bridaNoViewWillAppear();

                // Check if we should download the thumbnail too
                currentCampaign = campaign;
                // A thumbnail download is created only when the campaign has a thumbnail URL not
                // already in the thumbnails cache; the campaign is then marked TSAVE.
                if (campaign.getThumbnailUrl() != null && !isCached(currentCampaign, CacheStorage.CacheDirectoryType.vc_thumbnails)) {
                    new MediaDownloader(
                            context.getApplicationContext(),
                            campaign.getThumbnailUrl(),
                            MediaDownloader.DownloadType.THUMBNAIL,
                            campaign);
                    campaign.setSaveState(Campaign.SaveState.TSAVE);
                }

                // The view is reported only when a view tracking URL and a request queue exist.
                if (settings.getViewTrackingUrl() != null && tracker != null && tracker.getRequestQueue() != null) {
                    AnalyticsReporter.report(AnalyticsReporter.AnalyticsAction.VIEW, null, settings.getViewTrackingUrl(), null, null, tracker.getRequestQueue());
                }

                new CampaignRequest(this, settings.getRequestUrl(), campaign, this, 0, 0);

                Intent movieActivity = new Intent(currentContext, MovieActivity.class);
                Bundle sBundle = new Bundle();
                sBundle.putSerializable("campaign", campaign);
                // Unlike the fallback path, the session's own settings are passed on.
                sBundle.putSerializable("settings", settings);

                // -1 means no animation, so the extra is left out of the bundle.
                if (animation != -1) {
                    sBundle.putInt("animation", animation);
                }

                movieActivity.putExtras(sBundle);
                movieActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                currentContext.startActivity(movieActivity);

                // The played event is sent right after the launch is requested.
                EventNotifier.getInstance().onVideoPlayed();
            } else {
                SdkLogger.log(config != null && config.isLoggingEnabled() && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] You must pass a valid context", SdkLogger.LogLevel.LOG_ERROR);
            }
        } else {
            // With no ready campaign, the error is logged and, when tracking is set up, reported
            // with the app id and placement code.
            SdkLogger.log(config != null && config.isLoggingEnabled() && config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] No video is ready to play for the placement code given : " + placementCode, SdkLogger.LogLevel.LOG_ERROR);
            // Report the error to analytics when possible
            if (settings != null && settings.getErrorTrackingUrl() != null && tracker != null && tracker.getRequestQueue() != null && config != null) {
                AnalyticsReporter.report(AnalyticsReporter.AnalyticsAction.ERROR, AnalyticsReporter.AnalyticsLevel.Error, settings.getErrorTrackingUrl(), "1501 : Video not available", "BridaNoManager - " + getAppId() + " - " + placementCode, tracker.getRequestQueue());
            }
        }
    }

    // endregion

    // region Override methods

    @Override
    public void playVideo(Context currentContext, String placementCode, int animation) {
        // When disabled, a play request is only logged.
        if (enabled) {
            // Restricted mode or a video already playing routes to playCampaign, which skips the
            // ready check, downloads and tracking.
            if (!restrictedMode && !videoPlaying) {
                playCampaignWithAnimation(currentContext, placementCode, animation);
            } else {
                playCampaign(currentContext, placementCode);
            }
        } else {
            SdkLogger.log(config != null && config.isLoggingEnabled() && config.isLoggingEnabled(),
                    "com.bridano.sdkandroid", "[BridaNo] BridaNo was disabled by our server, canceling video.",
                    SdkLogger.LogLevel.LOG_INFO);
        }
    }

    // endregion
}
