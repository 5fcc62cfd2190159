// Stand-in for Fabric's Kit: what Fabric.with is given (Crashlytics, CrashlyticsNdk).
package io.fabric.sdk.android;

public abstract class Kit {
}
