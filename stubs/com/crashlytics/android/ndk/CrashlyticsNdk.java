// Stand-in for Crashlytics NDK (native crash reports), a kit handed to Fabric.with.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
