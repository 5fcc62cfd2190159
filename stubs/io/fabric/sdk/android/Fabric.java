// Stand-in for Fabric: accepts the kits the app starts and logs them; no crash reports are sent.
package io.fabric.sdk.android;

import android.content.Context;

import com.galvedex.LogBZ;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            LogBZ.d("Fabric kit " + kit.getClass().getSimpleName());
        }
    }
}
