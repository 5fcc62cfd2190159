package com.bridano.sdkandroid;

import android.app.Activity;

import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.SdkInstance;
import com.bridano.sdkandroid.core.SessionManager;

import java.util.Map;

/**
 * The app's entry to BridaNo: start the SDK, say who the user is, and play the ad of a placement.
 */
public class BridaNo extends BridaNoBase {

    private static final BridaNo instance = new BridaNo();

    public static BridaNo getInstance() {
        return instance;
    }

    /** Starts the SDK for the app, which asks the ad server for its campaigns. An activity that is a SdkInstance.Listener is told when an ad appears. */
    public void init(Activity activity, String appId) {
        SdkInstance sdk = new SdkInstance(activity.getApplicationContext(), appId, activity instanceof SdkInstance.Listener ? (SdkInstance.Listener) activity : null);
        new VideoAdPlayer(activity.getApplicationContext(), sdk);
    }

    public void setUserInfos(Map<VCUserInfos, String> infos) {
        userInfos.putAll(infos);
    }

    public boolean videoIsAvailableForPlacement(String placement) {
        return SessionManager.getInstance() != null && SessionManager.getInstance().getReadyCampaign(placement) != null;
    }

    public void playAdForPlacement(Activity activity, String placement, int animation) {
        SessionManager.getInstance().playVideo(activity, placement, animation);
    }
}
