/*
 * Reruns the auto sizer's autoSize as the text changes.
 */
package com.bridano.sdkandroid;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fits the text again when it changes.
 */
class AutoSizeTextWatcher implements TextWatcher {

    final TextViewAutoSizer autoSizer;

    AutoSizeTextWatcher(TextViewAutoSizer autoSizer) {
        this.autoSizer = autoSizer;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Only this callback reacts; the before and after callbacks stay empty, so each edit triggers
     * a single autoSize.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        autoSizer.autoSize();
    }

    public void afterTextChanged(Editable s) {
    }
}
