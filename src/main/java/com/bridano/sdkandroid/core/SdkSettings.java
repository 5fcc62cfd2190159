/*
 * Gives the SDK's fixed player and web view texts and the service addresses, all built on one
 * base.
 */
package com.bridano.sdkandroid.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The SDK's settings: its texts and the addresses of BridaNo's services.
 */
public class SdkSettings implements Serializable {

    private static final String SERVER = "https://sdk.bridano.example/v1/";

    /**
     * Only the three keys set in the constructor exist; getLocalizedString returns null for any
     * other key.
     */
    private final HashMap<String, String> strings = new HashMap<>();

    public SdkSettings() {
        strings.put("android_player_button_continue", "Continue");
        strings.put("android_player_label_watch", "Watch the video");
        strings.put("android_webview_loading", "Loading");
    }

    public String getLocalizedString(String key) {
        return strings.get(key);
    }

    /** Seconds before the player's controls hide; 0 leaves the player's own delay. */
    public int getControlsHideDelay() {
        // Always 0, so the player's own delay applies.
        return 0;
    }

    /**
     * Every endpoint shares SERVER as its base, so changing it moves them all.
     */
    public String getRequestUrl() {
        return SERVER + "campaigns";
    }

    public String getViewTrackingUrl() {
        return SERVER + "view";
    }

    public String getErrorTrackingUrl() {
        return SERVER + "error";
    }

    public String getErrorEndpoint() {
        return SERVER + "analytics/error";
    }

    public String getLandingEndpoint() {
        return SERVER + "analytics/landing";
    }
}
