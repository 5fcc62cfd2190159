/*
 * Reruns the auto sizer's autoSize on each layout change it is told of, whatever the old and new
 * bounds are.
 */
package com.bridano.sdkandroid;

import android.view.View;

/**
 * Fits the text again when the view's size changes.
 */
class AutoSizeLayoutChangeListener implements View.OnLayoutChangeListener {

    final TextViewAutoSizer autoSizer;

    AutoSizeLayoutChangeListener(TextViewAutoSizer autoSizer) {
        this.autoSizer = autoSizer;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        autoSizer.autoSize();
    }
}
