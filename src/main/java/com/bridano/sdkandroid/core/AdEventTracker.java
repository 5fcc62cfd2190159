package com.bridano.sdkandroid.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the addresses a campaign gives for each playback event. The requests are queued here and
 * logged; nothing is sent from this build.
 */
public class AdEventTracker {

    private final List<String> requestQueue = new ArrayList<>();

    public List<String> getRequestQueue() {
        return requestQueue;
    }

    /**
     * @param value The percent played for the ProgressXX events, put in place of [VALUE] in their addresses.
     */
    public static void track(SdkInstance instance, Campaign campaign, Campaign.TrackingEvent event, String value, SdkSettings settings, String source) {
        if (campaign == null || campaign.getTrackingUrls(event) == null) return;
        for (String url : campaign.getTrackingUrls(event)) {
            String request = value == null ? url : url.replace("[VALUE]", value);
            instance.tracker.requestQueue.add(request);
            SdkLogger.log(instance.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] " + source + " tracks " + event + ": " + request, SdkLogger.LogLevel.LOG_INFO);
        }
    }
}
