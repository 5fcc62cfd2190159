package com.bridano.sdkandroid;

/**
 * Handle the update of the second progress bar
 */
class SecondaryProgressUpdater implements Runnable {

    // region Variables
    final PlayerFragment fragment;
    final int progress;

    // endregion

    // region Constructor
    SecondaryProgressUpdater(PlayerFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    // endregion

    // region Public

    public void run() {

        fragment.onGuaranteedComplete(progress);

        // Ensure that the controls are visible
        if (fragment.controlsHidden) fragment.updateControlsVisibility(progress);

        fragment.progressBar.setProgressDrawable(fragment.getResources().getDrawable(R.drawable.vc_custom_second_progress_bar));
        fragment.progressBar.setProgress(0);
        fragment.progressBar.setMax((fragment.videoInfo.getDuration() * 1000) - (fragment.videoInfo.getGuaranteedDuration() + 1) * 1000);
    }

    // endregion
}
