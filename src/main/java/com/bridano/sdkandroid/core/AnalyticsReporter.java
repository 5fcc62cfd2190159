/*
 * Formats analytics reports as single strings, adds them to a request queue and logs them.
 */
package com.bridano.sdkandroid.core;

import java.util.List;

/**
 * Reports views, landings and errors to BridaNo's analytics. The requests are queued and logged;
 * nothing is sent from this build.
 */
public class AnalyticsReporter {

    public enum AnalyticsAction { VIEW, VIEWLANDING, ERROR }

    public enum AnalyticsLevel { Error }

    public static void send(AnalyticsAction action, AnalyticsLevel level, String endpoint, String msg, String details, String sessionId) {
        // Adds the session id as a query parameter and uses the session manager's tracker queue,
        // so a SessionManager must exist first.
        report(action, level, endpoint + "?session=" + sessionId, msg, details, SessionManager.getInstance().getTracker().getRequestQueue());
    }

    public static void report(AnalyticsAction action, AnalyticsLevel level, String url, String msg, String details, List<String> requestQueue) {
        // Null parts are dropped with their space: report(VIEW, null, "u", "m", null, q) adds
        // "VIEW u m".
        String request = action + " " + url + (level == null ? "" : " " + level) + (msg == null ? "" : " " + msg) + (details == null ? "" : " " + details);
        requestQueue.add(request);
        SdkLogger.log(SdkInstance.get().isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] " + request, SdkLogger.LogLevel.LOG_INFO);
    }
}
