/*
 * Listens for system volume-change broadcasts on the music stream and reports a mute or unmute of
 * the campaign's video to AdEventTracker. It passes along the campaign and settings given at
 * construction.
 */
package com.bridano.sdkandroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tracks the user muting or unmuting the video's sound.
 */
public class VolumeChangeReceiver extends BroadcastReceiver {

    private final Campaign campaign;
    private final SdkSettings settings;

    public VolumeChangeReceiver(Campaign campaign, SdkSettings settings) {
        this.campaign = campaign;
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for other streams, or with no stream type (read as -1), are ignored.
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) return;
        int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
        int previous = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
        // Only a crossing of zero counts. Going from 5 to 0 is a mute, from 0 to 3 is an unmute,
        // and from 4 to 2 reports nothing. A missing previous value of -1 matches neither branch.
        if (volume == 0 && previous > 0) {
            AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoVolumeMute, null, settings, "VolumeChangeReceiver");
        } else if (volume > 0 && previous == 0) {
            AdEventTracker.track(SdkInstance.get(), campaign, Campaign.TrackingEvent.AdVideoVolumeUnmute, null, settings, "VolumeChangeReceiver");
        }
    }
}
