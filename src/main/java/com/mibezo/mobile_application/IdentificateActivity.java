/*
 * Runs the sign-in screen, which offers email and password login, Facebook login, Twitter login
 * and a link to registration. For email login, checkFields validates the inputs, then doLogin
 * calls WebService.loginUser, and a single returned Session becomes a new saved User that is set
 * as the application's current user. For Facebook, the activity adds itself to
 * facebookPermissionListeners before startLoginFacebook, and its own onSuccess sends the Facebook
 * user to WebService.loginWithFacebook. Both paths then call getUserDetails, which copies the
 * level into the current user and calls goToHome, where the home flag allows only one navigation.
 */
package com.mibezo.mobile_application;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Session;
import model.User;

import org.json.JSONException;

import utils.FacebookLoginListener;
import utils.FontsHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetEditText;
import widgets.PlayFulBetSpecialButton;
import widgets.PlayFulBetSpecialTwitterButton;
import widgets.PlayFulBetTextView;
import widgets.SpecialButtonClickListener;

public class IdentificateActivity extends MasterActivity implements FacebookLoginListener {


    /**
     * These view fields are only filled by configView, so they are null until onCreate has set the
     * layout.
     */
    PlayFulBetSpecialButton facebookButton;
    PlayFulBetSpecialTwitterButton twitterButton;
    PlayFulBetEditText username;
    PlayFulBetEditText password;
    /**
     * Set once the first navigation to HomeActivity has started, so later calls to goToHome do
     * nothing.
     */
    private boolean home = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.identificate_layout);
        // Must run after setContentView, because every findViewById in configView looks up views
        // of that layout.
        configView();


    }

    /**
     * For example, if two callbacks both reach this method, the first sets home to true, starts
     * HomeActivity and finishes; the second finds home already true and returns.
     */
    public void goToHome(){
        if(!home){
            home = true;
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    private void configView() {
        facebookButton = (PlayFulBetSpecialButton) findViewById(R.id.facebookbutton);
        facebookButton.setTitle(getString(R.string.facebookbutton));
        // The Facebook title is styled only when it is present, so a missing title leaves it
        // unstyled instead of throwing.
        if (facebookButton.getTitle()!=null) {
            facebookButton.getTitle().setTypeface(FontsHelper.getInstance().getBold());
            facebookButton.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize18));
        }
        facebookButton.setOnSpecialClickListener(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view) {
                // The contains check keeps repeated taps from adding this activity to the list
                // more than once.
                if(!facebookPermissionListeners.contains(IdentificateActivity.this)){
                    facebookPermissionListeners.add(IdentificateActivity.this);
                }
                // The inline listener does nothing on success, and its error case only calls
                // amagaDialog. The backend login comes from this activity's own onSuccess further
                // down.
                IdentificateActivity.this.startLoginFacebook(new FacebookLoginListener() {
                    @Override
                    public void onSuccess(final GraphUser user, final String accessToken) {
                    }

                    @Override
                    public void onError(Exception error) {
                        IdentificateActivity.this.amagaDialog();
                    }
                });

            }
        });

        twitterButton = (PlayFulBetSpecialTwitterButton) findViewById(R.id.twitterbutton);
        twitterButton.setTitle(getString(R.string.twitterbutton));
        // Unlike the Facebook button, the Twitter title is not null-checked, so any exception
        // while styling it, such as a null title, is logged and ends the screen.
        try {
            twitterButton.getTitle().setTypeface(FontsHelper.getInstance().getBold());
            twitterButton.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize18));
        }catch (Exception e){
            LogBZ.printStackTrace(e);
            finish();
        }
        twitterButton.setOnSpecialClickListener(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view) {
                loginTwitter();

            }
        });


        username = (PlayFulBetEditText) findViewById(R.id.username);
        username.setBackgroundResource(R.drawable.edittextbackground);
        password = (PlayFulBetEditText) findViewById(R.id.password);
        password.setBackgroundResource(R.drawable.edittextbackground);
        // Pressing Done on the password keyboard takes the same validate-then-login path as the
        // login button.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkFields()) {
                        try {
                            doLogin();
                        } catch (JSONException e) {
                            LogBZ.printStackTrace(e);
                        }
                    }
                    // The Done action is reported as handled even when checkFields fails, so the
                    // event is consumed whether or not a login starts.
                    handled = true;
                }
                return handled;
            }
        });

        PlayFulBetTextView register = (PlayFulBetTextView) findViewById(R.id.ocrea);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in screen is not finished here, so going back from registration returns
                // to it.
                startActivity(new Intent(IdentificateActivity.this, RegistroActivity.class));
            }
        });
        PlayFulBetSpecialTwitterButton loginButton = (PlayFulBetSpecialTwitterButton) findViewById(R.id.loginButton);
        loginButton.setTitle(getString(R.string.loginButton));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFields()) {
                    try {
                        doLogin();
                    } catch (JSONException e) {
                        LogBZ.printStackTrace(e);
                    }
                }
            }
        });
    }

    private boolean checkFields() {
        boolean check = false;
        if (username.getText().toString().equalsIgnoreCase("")) {
            GalveDex.showSimpleMessage(this, getString(R.string.error_mailvacio));
        } else if (!GalveDex.checkEmail(username.getText().toString())) {
            GalveDex.showSimpleMessage(this, getString(R.string.error_mail_malformado));
        } else if (password.getText().toString().length() == 0) {
            GalveDex.showSimpleMessage(this, getString(R.string.error_passvacio));
        } else {
            check = true;
        }
        return check;
    }

    /**
     * preparaDialog is called before the request. amagaDialog is called in the error and failure
     * callbacks, or later in getUserDetails's callbacks. On success, a result with anything other
     * than exactly one session does nothing further.
     */
    private void doLogin() throws JSONException {
        preparaDialog();
        WebService.getInstance().loginUser(this, username.getText().toString(), password.getText().toString(), new WebService.PlayFullBetCallBack<Session>() {
            @Override
            public void onSuccess(ArrayList<Session> result) {
                LogBZ.d("session " + result.size());
                if (result.size() == 1) {
                    User user = new User();
                    user.setUserLogued(true);
                    // The password and username are read from the fields when the response
                    // arrives, not when the request was sent.
                    user.setPassword(password.getText().toString());
                    user.setUsername(username.getText().toString());
                    user.setSession(result.get(0));
                    user.saveUser(IdentificateActivity.this);
                    PlayFulBetApplication.setCurrentUser(user);
                    try {
                        LogBZ.d("GETUSERDETAILS");
                        // Navigation depends on this second request, which fetches the user's
                        // level before going home.
                        getUserDetails();
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                try {
                    // showSimpleMessage is wrapped in try so that a failure while showing the
                    // alert is only logged.
                    GalveDex.showSimpleMessage(IdentificateActivity.this, error.getError());
                } catch (Exception e) {
                    LogBZ.e("Error mostrando alerta de error");
                }

            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                try {
                    GalveDex.showSimpleMessage(IdentificateActivity.this, getString(R.string.error_conexion));
                } catch (Exception ex) {
                    LogBZ.e("Error mostrando alerta de error");
                }
            }
        });
    }

    /**
     * Precondition: the current user must already have a session, because its id, converted to a
     * string, identifies the user. Both login paths set that session just before calling this.
     */
    private void getUserDetails() throws JSONException {
        WebService.getInstance().getInfoUser(this, String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                amagaDialog();
                // Only the level of the first returned user is copied, and the rest of the current
                // user stays as the login built it.
                PlayFulBetApplication.getCurrentUser().setLevel(result.get(0).getLevel());
                goToHome();
            }

            @Override
            public void onError(PlayFullBetError error) {
                LogBZ.e(error.getError());
                amagaDialog();
                GalveDex.showSimpleMessage(IdentificateActivity.this, error.getError());
            }

            @Override
            public void onFailure(Exception e) {
                LogBZ.printStackTrace(e);
                amagaDialog();
                GalveDex.showSimpleMessage(IdentificateActivity.this, getString(R.string.error_conexion));
            }
        });
    }

    /**
     * Returns false if the Facebook user is null, if its map is null, or if the map has no "email"
     * entry. Otherwise it returns true.
     */
    private Boolean checkValidUser(GraphUser user){
        Boolean isValid = true;
        if(user==null){
            isValid=false;
        }else if (user.asMap()==null){
            isValid=false;
        }else if (user.asMap().get("email")==null){
            isValid=false;
        }
        return  isValid;
    }

    /**
     * Callback through which the activity receives the Facebook user and access token, after being
     * added to facebookPermissionListeners in the Facebook button's handler.
     */
    @Override
    public void onSuccess(GraphUser user, String accessToken) {
        if (checkValidUser(user)) {
            preparaDialog();
            WebService.getInstance().loginWithFacebook(getActivity(), user, accessToken, new WebService.PlayFullBetCallBack<Session>() {
                @Override
                public void onSuccess(ArrayList<Session> result) {
                    // amagaDialog is called here before the size check, and again in
                    // getUserDetails's callbacks.
                    amagaDialog();

                    if (result.size() == 1) {
                        User user = new User();
                        user.setUserLogued(true);
                        user.setSession(result.get(0));
                        // Storing the access token marks the saved user as a Facebook login, which
                        // the splash screen later uses to pick Facebook for automatic login.
                        user.setFacebookAccessToken(accessToken);
                        user.saveUser(IdentificateActivity.this);
                        PlayFulBetApplication.setCurrentUser(user);
                        // A "registration" event is tracked on every successful Facebook login
                        // with exactly one session, with empty strings for the other two values.
                        PlayFulBetApplication.trackEvent("registration","","",IdentificateActivity.this);
                        try {
                            LogBZ.d("GETUSER DETAILS BEFORE");
                            getUserDetails();
                            LogBZ.d("GETUSER DETAILS AFTER");
                        } catch (Exception e) {
                            LogBZ.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onError(PlayFullBetError error) {
                    amagaDialog();
                    try {
                        GalveDex.showSimpleMessage(IdentificateActivity.this, error.getError());
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    amagaDialog();
                }
            });
        }else {
            // The missing-email message is skipped once the activity is finishing.
            if(!isFinishing()) {
                GalveDex.showSimpleMessage(this, getString(R.string.errorMissingFBemail));
            }
        }
    }

    /**
     * Facebook errors received through this callback are ignored here. The inline listener in
     * configView handles its own errors with amagaDialog.
     */
    @Override
    public void onError(Exception error) {
    }
    @Override
    public void onBackPressed() {
        // Back simply closes the sign-in screen.
        finish();
    }
}
