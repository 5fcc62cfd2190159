package com.bridano.sdkandroid.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.UUID;

/**
 * The SDK started for one app: its id, its session and the requests it would send.
 */
public class SdkInstance {

    /** Told when an ad is about to cover the app. */
    public interface Listener {
        void bridaNoViewWillAppear();
    }

    private static SdkInstance current;

    final Context context;
    final String appId;
    final AdEventTracker tracker = new AdEventTracker();
    private final String sessionId = UUID.randomUUID().toString();
    private final Listener listener;

    public SdkInstance(Context context, String appId, Listener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
        current = this;
    }

    public static SdkInstance get() {
        return current;
    }

    public static Context getContext() {
        return current.context;
    }

    /** Logs are written in debuggable builds of the app. */
    public boolean isLoggingEnabled() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public Listener getListener() {
        return listener;
    }

    public String getSessionId() {
        return sessionId;
    }
}
