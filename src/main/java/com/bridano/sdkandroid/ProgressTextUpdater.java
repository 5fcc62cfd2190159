package com.bridano.sdkandroid;

/**
 * Handle the update of the progress bar
 */
class ProgressTextUpdater implements Runnable {

    // region Variables
    final PlayerFragment fragment;
    final int progress;

    // endregion

    // region Constructor
    ProgressTextUpdater(PlayerFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    // endregion

    // region Public

    public void run() {

        // Update current time & progress bar
        fragment.progressBar.setProgress(progress);

        // Update time left
        int timeLeft = (int) (fragment.videoInfo.getGuaranteedDuration() - Math.floor(progress / 1000));
        int timeLeftMin = timeLeft / 60;
        int timeLeftSec = timeLeft % 60;
        String secZero = (timeLeftSec < 10 ? "0" : "");
        String minZero = (timeLeftMin < 10 ? "0" : "");
        String timeLeftStr = minZero + Integer.toString(timeLeftMin) + ":" + secZero + Integer.toString(timeLeftSec);
        fragment.timeLeftView.setText(timeLeftStr);

        // Report quartile data
        fragment.reportGuaranteedQuartile(progress);
    }

    // endregion
}
