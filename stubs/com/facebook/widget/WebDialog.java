// Stand-in for the Facebook SDK 3.x's WebDialog (app requests): it can't reach Facebook, so when shown
// it completes with a FacebookException.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * show calls the listener at once with null values and displays no dialog; the builder ignores its
 * context, session and parameters.
 */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    private WebDialog(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onComplete(null, new FacebookException("Facebook no disponible"));
        }
    }

    public static class RequestsDialogBuilder {

        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(listener);
        }
    }
}
