/*
 * Finishes the controls' fade-out by hiding the player fragment's controls and gradient overlays
 * once the animation ends.
 */
package com.bridano.sdkandroid;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Hides the player's controls once they have faded out.
 */
class FadeAnimationListener implements Animation.AnimationListener {

    final PlayerFragment fragment;

    FadeAnimationListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The flag is read at the end, not the start, so a fade during which the controls were
        // shown again leaves them visible.
        if (fragment.controlsHidden) {
            fragment.topTextView.setVisibility(View.INVISIBLE);
            fragment.playPauseButton.setVisibility(View.INVISIBLE);
            // GONE frees this button's space in the layout, while the other views keep theirs.
            fragment.topImageButton.setVisibility(View.GONE);
            // Only one of the continue layout and the time-left view is hidden, picked by
            // guaranteedComplete.
            if (fragment.guaranteedComplete) {
                fragment.continueLayout.setVisibility(View.INVISIBLE);
            } else {
                fragment.timeLeftView.setVisibility(View.INVISIBLE);
            }
            for (FrameLayout gradientOverlay : fragment.gradientOverlays) {
                gradientOverlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
