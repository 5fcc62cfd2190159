// Stands in for BridaNo's ad server: it has no campaign, unless a test hands it one with offer().
package com.bridano.sdkandroid.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

    private static final JSONObject campaigns = new JSONObject();

    /** Gives the server a campaign (its JSON, as Campaign reads it) to answer for the placement; null takes it back. */
    public static void offer(String placement, JSONObject campaign) throws JSONException {
        campaigns.put(placement, campaign);
    }

    /** The answer to a campaign request: the campaign of each placement. */
    static String answer() {
        return campaigns.toString();
    }
}
