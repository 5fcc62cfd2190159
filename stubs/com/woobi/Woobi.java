// Stand-in for the Woobi SDK (video ads): it initialises, but has no ad: the cache listener is never
// told one is ready and getAndShow has nothing to show.
package com.woobi;

import android.app.Activity;

import com.galvedex.LogBZ;
import com.woobi.model.WoobiAdType;
import com.woobi.model.WoobiCacheListener;

public class Woobi {

    public static boolean verbose;

    public static void init(Activity activity, String appId, WoobiEventListener listener) {
        listener.onInitialized();
    }

    public static PopupAd getWoobiPopupAd(Activity activity, String appId, boolean verbose) {
        return new PopupAd();
    }

    public static class PopupAd {

        public PopupAd setWoobiAdType(WoobiAdType type) {
            return this;
        }

        public PopupAd setClientId(String clientId) {
            return this;
        }

        public PopupAd setWoobiCacheListener(WoobiCacheListener listener) {
            return this;
        }

        public void get() {
            LogBZ.d("Woobi: no ad to cache");
        }

        public void getAndShow() {
            LogBZ.d("Woobi: no ad to show");
        }
    }
}
