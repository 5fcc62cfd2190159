package com.bridano.sdkandroid;

/**
 * Hides the player's controls when they are shown.
 */
class ControlsHideRunnable implements Runnable {

    final PlayerFragment fragment;

    ControlsHideRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (!fragment.controlsHidden) {
            fragment.updateControlsVisibility(fragment.progressBar.getProgress());
        }
    }
}
