package utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.bridano.sdkandroid.BridaNo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.mibezo.mobile_application.R;
import com.mibezo.mobile_application.SyncController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pantalla base: actividad actual, dialogo de carga, login de Facebook y action bar
 */
public class MasterActivity extends Activity implements SyncController.OnSyncListener {

    /**
     * This is set by setContentView and by onResume, so it follows the screen in front.
     */
    private static Activity activity;
    public static ArrayList<FacebookLoginListener> facebookPermissionListeners = new ArrayList<>();

    protected GraphUser user;
    protected String accessToken;
    private ProgressDialog dialog;

    /**
     * La ultima pantalla mostrada, o null si la app no tiene ninguna en marcha
     */
    public static Activity getActivity() {
        return activity;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Los widgets de la app inflan sus vistas con la actividad actual
        activity = this;
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // It is cleared only if it is still this screen, so destroying an older screen does not
        // null the one that replaced it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    protected SharedPreferences getPFBSharedPreferences() {
        return getSharedPreferences("playfulbetPreferences", MODE_PRIVATE);
    }

    public void preparaDialog() {
        // There is one dialog per screen, and it is reused. The user cannot cancel it, so
        // amagaDialog must run on every result path.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
        }
        // Repeated calls show the dialog only once, and showing it on a finishing screen would
        // fail.
        if (!dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    public void amagaDialog() {
        // isDestroyed needs API 17. It covers callbacks that arrive after the screen is gone.
        if (dialog != null && dialog.isShowing() && !isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Abre la sesion de Facebook y pide el usuario: el exito llega a los facebookPermissionListeners,
     * el error al listener que lo pide
     */
    public void startLoginFacebook(final FacebookLoginListener listener) {
        Session.openActiveSession(this, true, Arrays.asList("email"), new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                // States that are not open are ignored, except a failed login, which reaches the
                // caller.
                if (!state.isOpened()) {
                    if (state == SessionState.CLOSED_LOGIN_FAILED) {
                        listener.onError(exception);
                    }
                    return;
                }
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser graphUser, Response response) {
                        if (graphUser == null) {
                            // With no user, the Graph error goes only to the caller and not to the
                            // registered listeners.
                            listener.onError(response.getError());
                            return;
                        }
                        // A copy is iterated so listeners may unregister themselves during the
                        // callback.
                        for (FacebookLoginListener escolta : new ArrayList<>(facebookPermissionListeners)) {
                            escolta.onSuccess(graphUser, session.getAccessToken());
                        }
                    }
                }).executeAsync();
            }
        });
    }

    protected void loginTwitter() {
        GalveDex.showSimpleMessage(this, getString(R.string.twitterNoDisponible));
    }

    protected void initCharBoost() {
        LogBZ.d("Chartboost: sin red de anuncios");
    }

    protected void initNativeX() {
        LogBZ.d("NativeX: sin red de anuncios");
    }

    public BridaNo getmBridaNo() {
        return BridaNo.getInstance();
    }

    /**
     * Pone la vista en el action bar y arranca la sincronizacion de las monedas
     */
    protected View setActionBarView(int layout) {
        ActionBar bar = getActionBar();
        View view = getLayoutInflater().inflate(layout, null);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setCustomView(view);
        // Every call makes this screen the sync listener and starts a sync.
        SyncController.getInstance().setOnSyncListener(this);
        SyncController.getInstance().startSync(this);
        return view;
    }

    @Override
    public void onSyncCompleted() {
        // SyncController ya actualiza las monedas y la recarga del action bar
    }
}
