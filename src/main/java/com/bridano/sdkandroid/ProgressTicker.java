/*
 * Self-rescheduling tick: while the fragment's trackingProgress flag stays true, it reports the
 * media player's current position to the listener and posts the fragment's progressTicker again on
 * its handler. Clearing the flag ends the loop after the current tick.
 */
package com.bridano.sdkandroid;

import com.bridano.sdkandroid.core.DeviceChecker;
import com.bridano.sdkandroid.core.SdkInstance;

class ProgressTicker implements Runnable {

    final PlayerWorkerFragment fragment;

    ProgressTicker(PlayerWorkerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.trackingProgress) {
            if (fragment.listener != null && fragment.mediaPlayer != null) {
                // A null listener or player skips only the report; the tick is still rescheduled.
                fragment.listener.onProgress(fragment.mediaPlayer.getCurrentPosition());
            }
            // Slower refresh rate when the device check asks for it
            if (DeviceChecker.isLowPerformance(SdkInstance.getContext())) {
                // Low-performance devices tick once a second; others every 33 ms, about 30 updates
                // per second.
                fragment.handler.postDelayed(fragment.progressTicker, 1000L);
            } else {
                fragment.handler.postDelayed(fragment.progressTicker, 33L);
            }
        }
    }

}
