/*
 * Builds a one-line header of package name, campaign id and exception, followed by the stack
 * frames. It keeps each report in a list on a single shared instance and writes it to the error
 * log.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's error reports (in memory, and in the log).
 */
public class ErrorReporter {

    private static ErrorReporter instance;

    private final Context context;
    final List<String> reports = new ArrayList<>();

    private ErrorReporter(Context context) {
        this.context = context;
    }

    public static ErrorReporter getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, and the first caller's context decides it.
            instance = new ErrorReporter(context.getApplicationContext());
        }
        return instance;
    }

    public void report(Exception e, StackTraceElement[] stackTrace, Campaign campaign) {
        // With a null campaign the id part is empty, giving "pkg -  - e", followed by one stack
        // frame per line.
        String report = context.getPackageName() + " - " + (campaign != null ? campaign.getCampaignId() : "") + " - " + e + "\n" + TextUtils.join("\n", stackTrace);
        reports.add(report);
        Log.e("com.bridano.sdkandroid", "[BridaNo] " + report);
    }
}
