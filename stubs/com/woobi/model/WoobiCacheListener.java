// Stand-in for the Woobi SDK's WoobiCacheListener: told when an ad is ready (never here: there are no ads).
package com.woobi.model;

public interface WoobiCacheListener {

    void onReady();
}
