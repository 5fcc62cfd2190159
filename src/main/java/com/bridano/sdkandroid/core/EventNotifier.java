/*
 * Counts the videos played on a single shared instance and logs the running total.
 */
package com.bridano.sdkandroid.core;

/**
 * Counts the videos played in this session.
 */
public class EventNotifier {

    private static final EventNotifier instance = new EventNotifier();
    private int videosPlayed;

    public static EventNotifier getInstance() {
        return instance;
    }

    public void onVideoPlayed() {
        videosPlayed++;
        // Needs an SdkInstance to exist, since it reads the logging flag from SdkInstance.get().
        SdkLogger.log(SdkInstance.get().isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Videos played in this session: " + videosPlayed, SdkLogger.LogLevel.LOG_INFO);
    }
}
