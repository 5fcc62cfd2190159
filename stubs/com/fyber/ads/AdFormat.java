// Stand-in for Fyber's AdFormat: the kind of ad a request was for.
package com.fyber.ads;

public enum AdFormat {
    REWARDED_VIDEO,
    INTERSTITIAL
}
