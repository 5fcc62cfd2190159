/*
 * Plays a rewarded video by trying three ad SDKs in turn and also reports whether any of them has
 * a video ready. init must run first: it stores the activity and builds the ordered list of method
 * names that play calls by reflection, with playIndex as the shared cursor, and start then sets up
 * the three SDKs. play calls the method at the cursor and moves on while it returns false, then
 * stops and resets the cursor at the first true or at the last entry. check asks each SDK for
 * availability and reports to the CustomHandle stored in a static field.
 */
package com.mibezo.mobile_application;

import android.content.Intent;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.cache.CacheManager;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.bridano.sdkandroid.BridaNo;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.woobi.Woobi;
import com.woobi.WoobiError;
import com.woobi.WoobiEventListener;
import com.woobi.model.WoobiAdType;
import com.woobi.model.WoobiCacheListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import utils.MasterActivity;

public class VideoPlayer {

    /**
     * Position in playVideos of the next method play will call; it is reset to 0 after each
     * finished attempt.
     */
    private static int playIndex;
    // Names of the video methods tried in order by play(), looked up by reflection
    private static ArrayList<String> playVideos;
    private static MasterActivity act;
    private static Boolean avFyber;
    private static CustomHandle handle;


    public static void init(MasterActivity activity) {
        act = activity;
        avFyber = false;
        // List order sets the fallback order: Bridano first, then Fyber, then Woobi; renaming any
        // of these methods breaks the lookup in play.
        playVideos = new ArrayList<>();
        playVideos.add("verVideosBridano");
        playVideos.add("verVideosFyber");
        playVideos.add("goToWoobiVideos");
        playIndex = 0;
    }

    private static void startFyber() {
        Fyber.with("YOUR_FYBER_APP_ID", act)
                .withUserId(String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()))
                .withSecurityToken("YOUR_FYBER_SECURITY_TOKEN")
                .start();
        // Starts caching ads right after the Fyber SDK starts, so that later requests can answer
        // sooner.
        CacheManager.startPrecaching(act);
    }

    private static void startBridano() {
        act.getmBridaNo().init(act, "YOUR_BRIDANO_APP_ID");
        Map<BridaNoBase.VCUserInfos, String> userInfos = new HashMap<>();
        String id = String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId());
        // The session id is passed as the Bridano user id, which ties rewards to the logged-in
        // user.
        userInfos.put(BridaNoBase.VCUserInfos.VC_USER_APP_ID, id);
        act.getmBridaNo().setUserInfos(userInfos);

    }

    private static void startWoobi() {
// use true for debug logs
        Woobi.verbose = true;

        Woobi.init(act,"YOUR_WOOBI_APP_ID", new WoobiEventListener() {

            @Override
            public void onInitialized() {
                LogBZ.d("Woobi - onInitialized");
            }

            @Override
            public void onError(WoobiError woobiError) {
                LogBZ.d("Woobi - onError " + woobiError);
            }

            @Override
            public void onShowOffers() {
                LogBZ.d("Woobi - onShowOffers");
            }

            @Override
            public void onCloseOffers() {
                LogBZ.d("Woobi - onCloseOffers");
            }

            @Override
            public void onShowPopup() {
                LogBZ.d("Woobi - onShowPopup");
            }

            @Override
            public void onClosePopup() {
                LogBZ.d("Woobi - onClosePopup");
            }

            @Override
            public void onShowWoobProDialog() {
                LogBZ.d("Woobi - onShowWoobProDialog");
            }

            @Override
            public void onCloseWoobProDialog() {
                LogBZ.d("Woobi - onCloseWoobProDialog");
            }
        });


    }

    /**
     * Returns true at once, which ends play's loop and resets playIndex to 0; the real result
     * comes later in the callback.
     */
    private static Boolean verVideosFyber() {
        final RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(final Intent intent) {
                act.amagaDialog();
                avFyber=true;
                // Ad available, show it
                act.startActivityForResult(intent, 2222);
            }

            @Override
            public void onAdNotAvailable(final AdFormat adFormat) {
                act.amagaDialog();
                avFyber=false;
                // No ad available at this time: try the next network
                playIndex = playVideos.indexOf("verVideosFyber") + 1;
                play();
            }

            @Override
            public void onRequestError(final RequestError requestError) {
                act.amagaDialog();

                avFyber=false;
                // Error Occurred: try the next network
                playIndex = playVideos.indexOf("verVideosFyber") + 1;
                play();
            }
        };
        RewardedVideoRequester.create(requestCallback).request(act);

        // The answer comes in requestCallback, which goes on with the next network if there is no ad
        return true;
    }

    public static void start() {
        startFyber();
        startBridano();
        startWoobi();
    }

    public static void check(CustomHandle handleCustom) {
        // Kept in a static field so the asynchronous Fyber and Woobi callbacks can report to it
        // later.
        handle=handleCustom;

        checkFyberVideo();
        checkBridanoVideo();
        checkWoobiVideo();

        // Read right after the three checks start, so the result holds only what has been reported
        // by now, such as the synchronous Bridano check; later callbacks change availability but
        // not this button state.
        if(handle.isAvailable()){
            handle.updateVideoButton(true, 1.0f);
        }else{
            handle.updateVideoButton(false, 0.5f);
        }

    }

    /**
     * Plays at once and returns true if the SDK already has a video cached for the placement;
     * otherwise it returns false so play moves on to the next network.
     */
    private static boolean verVideosBridano() {
        boolean videoIsAvailable = act.getmBridaNo().videoIsAvailableForPlacement("YOUR_BRIDANO_PLACEMENT_ID");
        if (videoIsAvailable) {
            act.amagaDialog();
            BridaNo.getInstance().playAdForPlacement(act, "YOUR_BRIDANO_PLACEMENT_ID", -1);
            return true;
        }
        return false;
    }

    public static void play() {

        // The loading dialog is shown only at the start of a chain, not when play recurses or when
        // the Fyber callback resumes at a later index.
        if (playIndex == 0) {
            act.preparaDialog();
        }

        Boolean res=false;

        try {
            Method method = VideoPlayer.class.getDeclaredMethod(playVideos.get(playIndex));
            // If the reflective lookup or call throws, res stays false and the chain moves on to
            // the next network.
            res = (Boolean) method.invoke(null);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        // Trace: Bridano false, so the index goes to 1; Fyber returns true, so the dialog hides
        // and the index returns to 0. If Fyber then has no ad, the callback resumes at 2, and
        // Woobi being the last entry ends the chain.
        if (res || playIndex == (playVideos.size() - 1)) {
            act.amagaDialog();
            playIndex = 0;
        } else {
            playIndex++;
            play();
        }
    }

    private static Boolean checkBridanoVideo() {
        boolean videoIsAvailable = act.getmBridaNo().videoIsAvailableForPlacement("YOUR_BRIDANO_PLACEMENT_ID");
        if (videoIsAvailable) {
            handle.videoAvailable(true);
            TextView reload=(TextView) act.findViewById(R.id.reload_text);
            // The tooltip is created only while the reload text is on screen and only once, as
            // tracked by the handle.
            if(reload.isShown() && handle.getTooltipCreated()==false){
                handle.createTooltip();
            }

        } else {
            handle.videoAvailable(false);
        }
        return videoIsAvailable;
    }

    private static void checkFyberVideo() {
        final RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(final Intent intent) {
                handle.videoAvailable(true);
                TextView reload=(TextView) act.findViewById(R.id.reload_text);
                if(reload.isShown() && handle.getTooltipCreated()==false){
                    handle.createTooltip();
                }
            }

            @Override
            public void onAdNotAvailable(final AdFormat adFormat) {
                handle.videoAvailable(false);
            }

            @Override
            public void onRequestError(final RequestError requestError) {
                handle.videoAvailable(false);
            }
        };
        // Start the request for rewarded video ads
        RewardedVideoRequester.create(requestCallback).request(act);
    }

    private static void checkWoobiVideo() {
        try {
            Woobi.getWoobiPopupAd(act, "YOUR_WOOBI_APP_ID", true)
                    .setWoobiAdType(WoobiAdType.VIDEO)
                    .setClientId(String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()))
                    .setWoobiCacheListener(new WoobiCacheListener() {
                        @Override
                        public void onReady(){
                            handle.videoAvailable(true);
                            TextView reload=(TextView) act.findViewById(R.id.reload_text);
                            if(reload.isShown() && handle.getTooltipCreated()==false){
                               handle.createTooltip();
                            }
                        }
                    })
                    .get();

        } catch (Exception e) {
            // Any exception while building the Woobi request counts as no video available.
            handle.videoAvailable(false);
            System.err.println("Caught IOException: " + e.getMessage());
        }

    }

    private static Boolean goToWoobiVideos(){

        Woobi.getWoobiPopupAd(act,"YOUR_WOOBI_APP_ID",true).setWoobiAdType(WoobiAdType.VIDEO).setClientId (String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId())).getAndShow();
        act.amagaDialog();
        // Returning false does not send play further here, because Woobi is the last entry and
        // play stops there.
        return false;//El metodo de Woobi ya muestra la pantalla de video en si
    }


}
