/*
 * Runnable that, when run, sets the given fragment's landing view to visible; it holds nothing
 * else.
 */
package com.bridano.sdkandroid;

import android.view.View;

/**
 * Show the landing view
 */
class LandingShowRunnable implements Runnable {

    final LandingFragment fragment;

    LandingShowRunnable(LandingFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.landingView.setVisibility(View.VISIBLE);
    }

}
