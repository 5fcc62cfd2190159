package com.bridano.sdkandroid.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Asks BridaNo's ad server for the app's campaigns, one per placement, and hands them to the listener.
 * The ad server here is {@link AdServer}.
 */
public class CampaignRequest {

    public interface Listener {
        void onCampaignsReceived(Map<String, Campaign> campaigns);
    }

    /**
     * @param shown    The campaign about to be shown, when the request is to replace it; null at start.
     * @param retries  Retries after a failed request (none with the ad server answering in place).
     * @param timeout  Time-out of the request, in ms (0: none).
     */
    public CampaignRequest(SessionManager session, String url, Campaign shown, Listener listener, int retries, int timeout) {
        SdkLogger.log(session.config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Requesting campaigns at " + url + " for the app " + session.getAppId()
                + " and the user " + BridaNoBase.userInfos.get(BridaNoBase.VCUserInfos.VC_USER_APP_ID) + (shown != null ? " after " + shown.getCampaignId() : ""), SdkLogger.LogLevel.LOG_INFO);
        Map<String, Campaign> campaigns = new HashMap<>();
        try {
            JSONObject answer = new JSONObject(AdServer.answer());
            for (Iterator<String> placements = answer.keys(); placements.hasNext(); ) {
                String placement = placements.next();
                campaigns.put(placement, new Campaign(answer.getJSONObject(placement)));
            }
        } catch (JSONException e) {
            SdkLogger.log(session.config.isLoggingEnabled(), "com.bridano.sdkandroid", "[BridaNo] Unreadable campaigns: " + e, SdkLogger.LogLevel.LOG_ERROR);
        }
        listener.onCampaignsReceived(campaigns);
    }
}
