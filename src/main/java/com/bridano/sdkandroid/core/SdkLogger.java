package com.bridano.sdkandroid.core;

import android.util.Log;

/**
 * The SDK's log, written only when logging is enabled.
 */
public class SdkLogger {

    public enum LogLevel { LOG_INFO, LOG_ERROR }

    public static void log(boolean enabled, String tag, String msg, LogLevel level) {
        if (!enabled) return;
        if (level == LogLevel.LOG_ERROR) {
            Log.e(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }
}
