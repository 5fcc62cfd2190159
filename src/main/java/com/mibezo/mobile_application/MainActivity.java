/*
 * Runs the splash screen and decides where the app starts. On first run it opens TutorialActivity.
 * When it is launched from a Batch push carrying a payload, it stores the action and event id in
 * NotificationController and goes straight home. Otherwise it shows an SVG animation in a WebView,
 * starts several SDKs and, after 500 ms, tries an automatic login: Facebook if the saved user has
 * an access token, stored credentials if not, and the sign-in screen if nobody is logged in. Each
 * successful login ends in getUserDetails and goToHome, and every failure path ends in
 * goIdentificate. The home and identificate flags make each navigation happen at most once.
 */
package com.mibezo.mobile_application;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.WebView;

import application.PlayFulBetApplication;

import com.appsflyer.AppsFlyerLib;
import com.batch.android.Batch;
import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.model.GraphUser;
import com.parse.ParseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Session;
import model.User;

import org.json.JSONException;

import push.NotificationController;

import utils.FacebookLoginListener;
import utils.MasterActivity;

import webservices.WebService;

/**
 * Pantalla de Splash
 */

public class MainActivity extends MasterActivity implements FacebookLoginListener {

    /**
     * Guard flags so that at most one sign-in launch and at most one home launch start, even when
     * several callbacks fail or succeed.
     */
    boolean identificate = false;
    boolean home = false;
    private String pushId;
    private String pushAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Crashlytics, including its NDK kit, is registered through Fabric at the very start of
        // onCreate.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        GalveDex.printSignature(this);
        // The preference defaults to true, so while "openTutorial" has not been stored as false,
        // every launch goes to the tutorial and the rest of setup in the else branch is skipped.
        if (getPFBSharedPreferences().getBoolean("openTutorial", true)) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
            finish();
        } else {
            // A push launch needs both extras and a true "fromPush" flag, and the Batch payload is
            // read from the "batchPushPayload" bundle.
            if(getIntent().getExtras()!=null && getIntent().getBooleanExtra("fromPush",false)){
                Bundle bundle = getIntent().getBundleExtra("batchPushPayload");
                if(bundle!=null){
                    LogBZ.d("PushBundle: "+bundle.getString("action"));
                    NotificationController.getInstance().setAction(bundle.getString("action"));
                    NotificationController.getInstance().setEventId(bundle.getString("id"));
                    // Pending events are cleared only when the payload has an icon whose value is
                    // not "default".
                    if (bundle.getString("icon")!=null && !bundle.getString("icon").equals("default")){
                        NotificationController.getInstance().removeAllPendingEvents(this);
                    }
                    if(getActivity()!=null) {
                        goToHome();
                    }
                }
                // The method returns early only when there is a payload and an activity. A
                // "fromPush" launch without a payload falls through to the normal splash flow.
                if(bundle!=null && getActivity()!=null) {
                    return;
                }
            }
            // The layout must be set before loadSVG, which looks up the WebView in it.
            setContentView(R.layout.splash_layout);
            loadSVG();
            Handler h = new Handler();
            // The 500 ms delay lets the splash animation show before login starts.
            h.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (PlayFulBetApplication.getCurrentUser().isUserLogued()) {
                        if (PlayFulBetApplication.getCurrentUser().getFacebookAccessToken() != null) {
                            // The contains check keeps this activity from being added to the
                            // Facebook listener list more than once.
                            if(!facebookPermissionListeners.contains(MainActivity.this)){
                                facebookPermissionListeners.add(MainActivity.this);
                            }
                            // The inline listener ignores success, because this activity's own
                            // onSuccess performs the backend login. A Facebook error sends the
                            // user to the sign-in screen.
                            startLoginFacebook(new FacebookLoginListener() {
                                @Override
                                public void onSuccess(GraphUser user, String accessToken) {

                                }

                                @Override
                                public void onError(Exception error) {
                                    goIdentificate();
                                }
                            });

                        } else {
                            try {
                                // Automatic login with the username and password saved by an
                                // earlier email login.
                                doLogin(PlayFulBetApplication.getCurrentUser().getUsername(), PlayFulBetApplication.getCurrentUser().getPassword());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        goIdentificate();
                    }
                }
            }, 500);

            initCharBoost();
            initNativeX();
            // The device's ANDROID_ID is only written to the log.
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            LogBZ.d("Device-> "+android_id);

            initAppFlyer();
            ParseAnalytics.trackAppOpened(getIntent());
            ((PlayFulBetApplication) getApplicationContext()).restartInterstitialCounter();
            ((PlayFulBetApplication)getApplicationContext()).loadInterstitial();
        }
    }


    private void initAppFlyer() {
        AppsFlyerLib.getInstance().init(this, getString(R.string.appflyerkey));
        // AppsFlyer is initialised with the key from resources, and amounts are reported in euros.
        AppsFlyerLib.getInstance().setCurrencyCode("EUR");
    }

    /**
     * Unlike the sign-in screen, this updates and saves the existing current user instead of
     * creating a new one. Any result other than exactly one session, and any error or failure,
     * leads to goIdentificate.
     */
    private void doLogin(String username, String password) throws JSONException {
        WebService.getInstance().loginUser(this, username, password, new WebService.PlayFullBetCallBack<Session>() {
            @Override
            public void onSuccess(ArrayList<Session> result) {
                LogBZ.d("session " + result.size());
                if (result.size() == 1) {
                    PlayFulBetApplication.getCurrentUser().setUserLogued(true);
                    PlayFulBetApplication.getCurrentUser().setSession(result.get(0));
                    PlayFulBetApplication.getCurrentUser().saveUser(MainActivity.this);
                    try {
                        getUserDetails();
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                        goIdentificate();
                    }

                } else {
                    goIdentificate();
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                goIdentificate();
            }

            @Override
            public void onFailure(Exception e) {
                goIdentificate();
            }

        });
    }

    /**
     * Builds an HTML page on a blue background showing the asset anim.svg at 180 by 140, then
     * loads it into the splash WebView with JavaScript enabled and scrollbars and focus turned
     * off.
     */
    private void loadSVG() {
        int W = 180;
        int H = 140;
        String html =
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><center><body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\"" +
                        "style=\"background-color:#1E96BA;\"><div style=\"whidth: 100%; margin: 0 auto;\"><img height=\"" + H + "\" width=\"" + W + " \"" +
                        "src=\"file:///android_asset/anim.svg\" /></div></body></center></head></html>";


        WebView wv = (WebView) findViewById(R.id.webView);
        wv.setBackgroundColor(getResources().getColor(R.color.general_drk));
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setFocusable(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
    }

    private void goToHome() {
        if (!home) {
            home = true;
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The flag is set before the delayed launch, so repeated failures within the 1000 ms wait
     * still start IdentificateActivity only once.
     */
    private void goIdentificate() {
        if (!identificate) {
            identificate = true;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, IdentificateActivity.class));
                    finish();
                }
            }, 1000);
        }
    }

    /**
     * Keeps the Facebook user and token in the inherited user and accessToken fields, then logs in
     * with the backend only if the Facebook user has an email.
     */
    @Override
    public void onSuccess(final GraphUser user, final String accessToken) {
        this.user=user;
        this.accessToken = accessToken;
        if(user!=null && user.asMap()!=null && user.asMap().get("email")!=null) {
                    // On success, a fresh User with the session and the Facebook token replaces
                    // the current user, and it is saved before the details request.
                    WebService.getInstance().loginWithFacebook(getActivity(), user, accessToken, new WebService.PlayFullBetCallBack<Session>() {
                        @Override
                        public void onSuccess(ArrayList<Session> result) {
                            if (result.size() == 1) {
                                User user = new User();
                                user.setUserLogued(true);
                                user.setSession(result.get(0));
                                user.setFacebookAccessToken(accessToken);
                                user.saveUser(MainActivity.this);
                                PlayFulBetApplication.setCurrentUser(user);
                                try {
                                    getUserDetails();
                                } catch (JSONException e) {
                                    LogBZ.printStackTrace(e);
                                    goIdentificate();
                                }


                            }
                        }

                        @Override
                        public void onError(PlayFullBetError error) {
                            goIdentificate();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            goIdentificate();
                        }
                    });

        }else{
            // Without an email, the user sees a message, and dismissing it leads to the sign-in
            // screen.
            GalveDex.showSimpleMessage(this, getString(R.string.errorMissingFBemail), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goIdentificate();
                }
            });
        }
    }
     /**
      * This matches the sign-in screen's version, except that an error or failure here sends the
      * user to the sign-in screen instead of showing a message.
      */
     private void getUserDetails() throws JSONException {
     WebService.getInstance().getInfoUser(this, String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), new WebService.PlayFullBetCallBack<User>() {
     @Override
     public void onSuccess(ArrayList<User> result) {
         amagaDialog();
     PlayFulBetApplication.getCurrentUser().setLevel(result.get(0).getLevel());
     goToHome();
     }

     @Override
     public void onError(PlayFullBetError error) {
         goIdentificate();
     }

     @Override
     public void onFailure(Exception e) {
         goIdentificate();
     }
     });
     }
    /**
     * Any Facebook error delivered to this activity as a listener also falls back to the sign-in
     * screen.
     */
    @Override
    public void onError(Exception error) {
        goIdentificate();
    }

    /**
     * Removing this activity from the Facebook listener list on destroy stops the list from
     * keeping a reference to a destroyed splash screen, and the null check covers a list that was
     * never created.
     */
    @Override
    protected void onDestroy() {
        Batch.onDestroy(this);
        if(facebookPermissionListeners!=null && facebookPermissionListeners.contains(this)){
            facebookPermissionListeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSyncCompleted() {
        super.onSyncCompleted();
    }
}
