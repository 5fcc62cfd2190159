/*
 * Runnable that sets the fragment's progress bar to a seek position minus the guaranteed duration.
 */
package com.bridano.sdkandroid;

class SeekProgressUpdater implements Runnable {

    // region Variables
    final PlayerFragment fragment;
    final int progress;

    // endregion

    // region Constructor
    SeekProgressUpdater(PlayerFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    // endregion

    // region Public

    public void run() {
        // The guaranteed duration is scaled by 1000 before subtracting; e.g. progress 8000 with a
        // guaranteed duration of 5 gives 3000, and progress below 5000 gives a negative value.
        int progressSansQuartile = progress - fragment.videoInfo.getGuaranteedDuration()*1000;
        fragment.progressBar.setProgress(progressSansQuartile);
    }

    // endregion
}
