// Stand-in for Fyber's InterstitialRequester: answers that no interstitial is available.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class InterstitialRequester extends Requester {

    private InterstitialRequester(RequestCallback callback) {
        super(callback, AdFormat.INTERSTITIAL);
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }
}
