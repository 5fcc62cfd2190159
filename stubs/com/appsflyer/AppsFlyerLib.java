// Stand-in for the AppsFlyer SDK's AppsFlyerLib: accepts the app's calls and logs them.
package com.appsflyer;

import android.content.Context;

import com.galvedex.LogBZ;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(Context context, String devKey) {
        LogBZ.d("AppsFlyer init " + devKey);
    }

    public void setCurrencyCode(String currencyCode) {
        LogBZ.d("AppsFlyer currency " + currencyCode);
    }
}
