/*
 * Tracks the SDK session with one shared instance, set by the last constructed subclass.
 * Construction requests the campaigns at once, and the answer replaces the placement map and
 * checks each video's cache. getReadyCampaign offers a placement only once its video is cached.
 * Opening an ad through setIsClosed(false) defaults its result to CANCEL until setResult replaces
 * it. notifyResult then closes the ad once, ignoring later calls until the next open.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's session: the campaigns the ad server gave for each placement, the one playing, and its result.
 */
public abstract class SessionManager implements CampaignRequest.Listener {

    private static SessionManager instance;

    protected final Context context;
    protected final SdkInstance config;
    protected final SdkSettings settings = new SdkSettings();
    protected final AdEventTracker tracker;
    protected Campaign currentCampaign;
    protected boolean videoPlaying;
    protected boolean enabled = true;
    protected boolean restrictedMode;

    private final Map<String, Campaign> campaigns = new HashMap<>();
    /**
     * Starts closed, so notifyResult does nothing before an ad has been opened.
     */
    private boolean closed = true;
    private String result;

    public SessionManager(Context context, SdkInstance instance) {
        this.context = context;
        this.config = instance;
        this.tracker = instance.tracker;
        // Set before the request because CampaignRequest calls onCampaignsReceived from its
        // constructor, before this constructor (and a subclass's field setup) has finished.
        SessionManager.instance = this;
        new CampaignRequest(this, settings.getRequestUrl(), null, this, 0, 0);
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public abstract void playVideo(Context currentContext, String placementCode, int animation);

    @Override
    public void onCampaignsReceived(Map<String, Campaign> received) {
        // The whole map is replaced, so a placement missing from the new answer loses its
        // campaign.
        campaigns.clear();
        campaigns.putAll(received);
        for (Campaign campaign : received.values()) {
            // Only checks and logs whether each video is already in the cache.
            new MediaDownloader(context, campaign.getVideoUrl(), MediaDownloader.DownloadType.VIDEO, campaign);
        }
    }

    protected Campaign findCampaign(String placementCode) {
        return campaigns.get(placementCode);
    }

    /** The placement's campaign, when its video is cached. */
    public Campaign getReadyCampaign(String placementCode) {
        Campaign campaign = findCampaign(placementCode);
        // A placement whose campaign exists but whose video file is absent returns null, just like
        // an unknown placement.
        return campaign != null && isCached(campaign, CacheStorage.CacheDirectoryType.vc_videos) ? campaign : null;
    }

    protected boolean isCached(Campaign campaign, CacheStorage.CacheDirectoryType type) {
        String url = type == CacheStorage.CacheDirectoryType.vc_videos ? campaign.getVideoUrl() : campaign.getThumbnailUrl();
        // A null URL, such as a campaign with no thumbnail, counts as not cached.
        return url != null && CacheStorage.file(context, type, url).exists();
    }

    /** Opens (false) or closes the ad; an ad closed with no other result is cancelled. */
    protected void setIsClosed(boolean closed) {
        this.closed = closed;
        if (!closed) {
            // Opening sets CANCEL as the default, so an ad closed before any setResult reports a
            // cancel.
            result = Campaign.AdResult.CANCEL.toString();
        }
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    /** The ad has closed with this result. */
    public void notifyResult(String result) {
        // Runs once per open: later calls return until setIsClosed(false) reopens.
        if (closed) return;
        closed = true;
        videoPlaying = false;
        SdkLogger.log(config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Ad closed with the result " + result, SdkLogger.LogLevel.LOG_INFO);
    }

    public String getAppId() {
        return config.appId;
    }

    public SdkInstance getSession() {
        return config;
    }

    public String getPlayerInfo() {
        return "android.media.MediaPlayer";
    }

    public Context getContext() {
        return context;
    }

    public AdEventTracker getTracker() {
        return tracker;
    }
}
