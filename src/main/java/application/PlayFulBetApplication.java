/*
 * Holds app-wide state in statics: the application context set in onCreate, the current user
 * loaded on first use, and a cached table of sport backgrounds. Alongside these are helpers that
 * send page and event analytics and format numbers. The interstitial flow needs loadInterstitial
 * to be called first: its callback keeps the ad's intent, or clears it when no ad comes. Each
 * incrementInterstitialCounter call counts a list page and shows the held intent on every fifth
 * page, then requests the next ad; restartInterstitialCounter starts the count over.
 */
package application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.ParseAnalytics;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import model.Sport;
import model.User;

import utils.NumberHelper;

/**
 * Aplicacion: usuario actual, formatos comunes, interstitials y analitica
 */
public class PlayFulBetApplication extends Application {

    // Paginas de listas entre dos interstitials
    private static final int INTERSTITIAL_PAGES = 5;

    /**
     * Set in onCreate; static getters that read it before then see null.
     */
    private static Context context;
    private static User currentUser;
    private static HashMap<Integer, Integer> colors;
    private int interstitialCounter;
    private Intent interstitial;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Set up once here, since Application.onCreate runs before any activity can ask the image
        // loader for images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }

    public static User getCurrentUser() {
        // Loaded with User.loadUser only on the first call, or again after setCurrentUser(null).
        if (currentUser == null) {
            currentUser = User.loadUser(context);
        }
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public static void trackPage(String page, Context ctx) {
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put("page", page);
        ParseAnalytics.trackEvent("page", dimensions);
    }

    public static void trackEvent(String category, String action, String label, Context ctx) {
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put("action", action);
        dimensions.put("label", label);
        ParseAnalytics.trackEvent(category, dimensions);
    }

    /**
     * Fondo de cada deporte por su id (el 1 es el de por defecto)
     */
    public static HashMap<Integer, Integer> getColorHash(Context ctx) {
        // Built on the first call for ids 1 to 5 and reused after that, so the ctx of later calls
        // is ignored.
        if (colors == null) {
            colors = new HashMap<>();
            for (int id = 1; id <= 5; id++) {
                Sport sport = new Sport();
                sport.setId(id);
                colors.put(id, sport.getItemMenuBackground(ctx));
            }
        }
        return colors;
    }

    public static String formatPoints(Long points) {
        // Uses Spanish grouping: 1234567 becomes "1.234.567".
        return NumberFormat.getIntegerInstance(new Locale("es", "ES")).format(points);
    }

    public static String getK(String count) {
        // A null count gives "0"; a count that isn't a whole number makes Long.parseLong throw
        // NumberFormatException.
        return count == null ? "0" : NumberHelper.humanize(Long.parseLong(count));
    }

    public void restartInterstitialCounter() {
        interstitialCounter = 0;
    }

    public void loadInterstitial() {
        InterstitialRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                interstitial = intent;
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                interstitial = null;
            }

            @Override
            public void onRequestError(RequestError requestError) {
                interstitial = null;
            }
        }).request(this);
    }

    public void incrementInterstitialCounter() {
        interstitialCounter++;
        // With INTERSTITIAL_PAGES at 5 the ad shows on the 5th, 10th and 15th page; if a multiple
        // is reached while no ad is held, nothing shows and the next chance is five pages later.
        if (interstitialCounter % INTERSTITIAL_PAGES == 0 && interstitial != null) {
            // The new-task flag is needed because the activity is started from the application
            // context, not from an activity.
            startActivity(interstitial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            loadInterstitial();
        }
    }
}
