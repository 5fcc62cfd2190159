// Stand-in for Fyber's CacheManager: there are no videos to precache here, it logs the call.
package com.fyber.cache;

import android.content.Context;

import com.galvedex.LogBZ;

public class CacheManager {

    public static void startPrecaching(Context context) {
        LogBZ.d("Fyber startPrecaching");
    }
}
