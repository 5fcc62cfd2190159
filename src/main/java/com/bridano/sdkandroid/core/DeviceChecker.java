package com.bridano.sdkandroid.core;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceChecker {

    /** A low-RAM device gets fewer progress updates. */
    public static boolean isLowPerformance(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
