/*
 * Holds one ad as read from its JSON object, with fixed values except the guaranteed duration and
 * the save state. Missing fields get defaults: empty strings for the id and video URL, null for
 * the title, thumbnail and landing URL, 0 for the durations and skip delay, -1 for the hide delay,
 * and false for the flags. Tracking addresses are kept per event only for the events the JSON
 * lists, and AdEventTracker reads them back.
 */
package com.bridano.sdkandroid.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One ad as the ad server describes it: its video, how long it must be watched, its landing page
 * and the addresses told of each playback event. Durations and delays are in seconds.
 */
public class Campaign implements Serializable {

    /**
     * CANCEL's string is the result SessionManager gives an ad when it opens.
     */
    public enum AdResult { OK, ERROR, CANCEL }

    public enum SaveState { TSAVE }

    /**
     * Each name is looked up verbatim as a key of the JSON "tracking" object, so renaming a
     * constant drops its addresses.
     */
    public enum TrackingEvent {
        AdImpression, AdError, AdUserCancel, AdVideoPlay, AdVideoPause, AdVideoComplete,
        AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile, AdVideoProgressXX,
        AdVideoGuaranteedComplete, AdVideoGuaranteedValidate, AdVideoGuaranteedFirstQuartile,
        AdVideoGuaranteedMidpoint, AdVideoGuaranteedThirdQuartile, AdVideoGuaranteedProgressXX,
        AdVideoVolumeMute, AdVideoVolumeUnmute
    }

    private final String campaignId, title, videoUrl, thumbnailUrl, landingUrl;
    private final int videoDuration, skipDelay, controlsHideDelay;
    /**
     * Not final, since setGuaranteedDuration can change it after parsing.
     */
    private int guaranteedDuration;
    private final boolean fullViewRequired, autoOpenLanding;
    private final HashMap<TrackingEvent, ArrayList<String>> trackingUrls = new HashMap<>();
    private SaveState saveState;

    /** Reads the ad server's JSON for a campaign. */
    Campaign(JSONObject json) {
        campaignId = json.optString("id");
        title = json.optString("title", null);
        videoUrl = json.optString("video_url");
        thumbnailUrl = json.optString("thumbnail_url", null);
        landingUrl = json.optString("landing_url", null);
        videoDuration = json.optInt("video_duration");
        // Defaults to the video's length: {"video_duration": 30} with no guaranteed_duration gives
        // 30.
        guaranteedDuration = json.optInt("guaranteed_duration", videoDuration);
        skipDelay = json.optInt("skip_delay");
        controlsHideDelay = json.optInt("controls_hide_delay", -1);
        fullViewRequired = json.optBoolean("full_view_required");
        autoOpenLanding = json.optBoolean("auto_open_landing");
        JSONObject tracking = json.optJSONObject("tracking");
        for (TrackingEvent event : TrackingEvent.values()) {
            // Without a "tracking" object no event gets a list.
            JSONArray urls = tracking == null ? null : tracking.optJSONArray(event.name());
            if (urls != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < urls.length(); i++) {
                    list.add(urls.optString(i));
                }
                // An event listed with an empty array gets an empty list, not null.
                trackingUrls.put(event, list);
            }
        }
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getTitle() {
        return title;
    }

    /** The cached video's file name. */
    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    /** The landing page, as the web view opens it. */
    public String getUrl() {
        return landingUrl;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Same value as getVideoDuration.
     */
    public int getDuration() {
        return videoDuration;
    }

    public int getGuaranteedDuration() {
        return guaranteedDuration;
    }

    public void setGuaranteedDuration(int guaranteedDuration) {
        this.guaranteedDuration = guaranteedDuration;
    }

    public int getSkipDelay() {
        return skipDelay;
    }

    /** Seconds before the player's controls hide; -1 when the campaign doesn't say. */
    public int getControlsHideDelay() {
        return controlsHideDelay;
    }

    public boolean isFullViewRequired() {
        return fullViewRequired;
    }

    public boolean isAutoOpenLanding() {
        return autoOpenLanding;
    }

    /**
     * Null for events the JSON didn't list; AdEventTracker.track then sends nothing.
     */
    public ArrayList<String> getTrackingUrls(TrackingEvent event) {
        return trackingUrls.get(event);
    }

    public void setSaveState(SaveState saveState) {
        this.saveState = saveState;
    }
}
