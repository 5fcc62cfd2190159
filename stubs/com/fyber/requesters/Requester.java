// Stand-in for Fyber's ad requesters: there are no ads here, so a request answers onAdNotAvailable,
// posted on the main thread.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

abstract class Requester {

    private final RequestCallback callback;
    private final AdFormat format;

    Requester(RequestCallback callback, AdFormat format) {
        this.callback = callback;
        this.format = format;
    }

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdNotAvailable(format);
            }
        });
    }
}
