// Stand-in for Parse's ParseAnalytics: accepts the app's analytics calls and logs them.
package com.parse;

import android.content.Intent;

import com.galvedex.LogBZ;

import java.util.Map;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
        LogBZ.d("ParseAnalytics appOpened " + intent);
    }

    public static void trackEvent(String name, Map<String, String> dimensions) {
        LogBZ.d("ParseAnalytics event " + name + " " + dimensions);
    }
}
