/*
 * Drives the account screens as a user would, under Robolectric. It covers the first-launch
 * tutorial, email and password login with its error messages, the saved login on later launches,
 * the Facebook and Twitter buttons, and registration. The app's server is reached through the
 * api.url system property, which two tests point elsewhere to force failures.
 * Session.setSignedInUser decides which Facebook user, if any, a Facebook login yields.
 */
package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import application.PlayFulBetApplication;

import model.User;

import utils.MasterActivity;

import widgets.CirclePageIndicator;

/**
 * Jobs 1-5: the tutorial, logging in (user name and password, saved login, Facebook, Twitter) and registering
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestCase {

    @Before
    public void signedOut() {
        // The Facebook listener list is static, and every registered listener hears each success,
        // so one test's screens must not hear the next test's login.
        Session.setSignedInUser(null, null, null, null);
        MasterActivity.facebookPermissionListeners.clear();
    }

    @After
    public void noFacebookUser() {
        // Cleared again afterwards so no Facebook user outlives the test.
        Session.setSignedInUser(null, null, null, null);
    }

    @Test
    public void firstLaunchShowsTheTutorialOnceThenTheLoginScreen() {
        // A fresh install opens the tutorial. filledCircle reads which circle the indicator paints
        // filled: page 0 first, then page 2 once the pager moves and its selection callback
        // reaches the indicator.
        TutorialActivity tutorial = next(launch(), TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialViewPager);
        CirclePageIndicator indicator = (CirclePageIndicator) tutorial.findViewById(R.id.tutorialIndicator);
        assertEquals(0, filledCircle(indicator));
        pager.setCurrentItem(2);
        assertEquals(2, filledCircle(indicator));

        // Skipping goes through MainActivity to the login screen.
        tutorial.findViewById(R.id.tutorialSaltarIntro).performClick();
        waitForNext(MainActivity.class);
        waitForNext(IdentificateActivity.class);

        // finishing it: the start button on its last page
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        pager = (ViewPager) tutorial.findViewById(R.id.tutorialViewPager);
        // Page 3 is the last of four, matching filledCircle's count of four circles. The pager
        // holds several page views as children, so the loop keeps the one whose start button is
        // visible.
        pager.setCurrentItem(3);
        // One second of fake time lets the pager finish moving before its children are searched.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tutorialStartButton);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();
        waitForNext(MainActivity.class);

        // not shown again
        launch();
        // The next launch goes straight to the login screen, so finishing or skipping the tutorial
        // is remembered.
        waitForNext(IdentificateActivity.class);
    }

    @Test
    public void logInWithUserNameAndPasswordOpensHomeWithTheCoins() {
        IdentificateActivity login = loginScreen();
        logIn(login, "ana@example.com", "ana12345");
        final HomeActivity home = waitForNext(HomeActivity.class);
        // The expected text is the app's own formatting of 5000 followed by the coins label;
        // idleUntil keeps running the looper until the action bar shows it.
        final String coins = PlayFulBetApplication.formatPoints(5000L) + " " + home.getString(R.string.coins);
        idleUntil("the coins", () -> coins.equals(text(home, R.id.actionBarUserCoins)));
        // This account's session id is 1, and other tests tell accounts apart by this id.
        assertEquals(1, PlayFulBetApplication.getCurrentUser().getSession().getId());
    }

    @Test
    public void logInChecksTheFieldsAndThePassword() throws Exception {
        IdentificateActivity login = loginScreen();
        // Each message is checked in turn: an empty email, an email with no domain, an empty
        // password, then a wrong password, whose message is matched as literal text rather than a
        // resource.
        assertEquals(login.getString(R.string.error_mailvacio), messageAfter(() -> logIn(login, "", "ana12345")));
        assertEquals(login.getString(R.string.error_mail_malformado), messageAfter(() -> logIn(login, "ana", "x")));
        assertEquals(login.getString(R.string.error_passvacio), messageAfter(() -> logIn(login, "ana@example.com", "")));
        assertEquals("El e-mail o la contraseña no son correctos",
                messageAfter(() -> logIn(login, "ana@example.com", "wrong")));

        // a server answering with an HTML error page: the connection message
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port. The server answers every path with a 502 HTML
        // page, which the login screen must report as a connection error.
        html.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        System.setProperty("api.url", "http://127.0.0.1:" + html.getAddress().getPort() + "/");
        try {
            assertEquals(login.getString(R.string.error_conexion), messageAfter(() -> logIn(login, "ana@example.com", "ana12345")));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server bound.
            html.stop(0);
        }
        // None of these attempts may have opened another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSavedLoginSignsInByItselfUnlessItsPasswordFails() {
        // After launchLoggedIn, the current user is the account with session id 2.
        launchLoggedIn("bruno@example.com", "bruno123");
        assertEquals(2, PlayFulBetApplication.getCurrentUser().getSession().getId());

        // started again, it still signs in by itself
        PlayFulBetApplication.setCurrentUser(null);
        // With the current user cleared, only the saved login is left to sign in with.
        launch();
        waitForNext(HomeActivity.class);

        User saved = User.loadUser(RuntimeEnvironment.getApplication());
        // Changing the saved password makes that automatic login fail, so the launch ends on the
        // login screen.
        saved.setPassword("changed");
        saved.saveUser(RuntimeEnvironment.getApplication());
        PlayFulBetApplication.setCurrentUser(null);
        launch();
        waitForNext(IdentificateActivity.class);
    }

    @Test
    public void facebookSignsInAndTheSavedFacebookLoginToo() {
        // The signed-in Facebook user carries the same email as the session-1 account, and the
        // user it becomes keeps the Facebook token.
        Session.setSignedInUser("10001", "Ana Fb", "ana@example.com", "fb-token");
        loginScreen().facebookButton.performClick();
        waitForNext(HomeActivity.class);
        assertEquals(1, PlayFulBetApplication.getCurrentUser().getSession().getId());
        assertEquals("fb-token", PlayFulBetApplication.getCurrentUser().getFacebookAccessToken());

        PlayFulBetApplication.setCurrentUser(null);
        // Listeners left by the first login screen are dropped so only the new launch's screens
        // react, and openTutorial set to false keeps the tutorial out of the way.
        MasterActivity.facebookPermissionListeners.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("playfulbetPreferences", 0).edit()
                .putBoolean("openTutorial", false).commit();
        launch();
        waitForNext(HomeActivity.class);
        assertEquals(1, PlayFulBetApplication.getCurrentUser().getSession().getId());

        // Facebook no longer signs in: the login screen
        Session.setSignedInUser(null, null, null, null);
        // With no Facebook user any more, the saved Facebook login fails and the launch ends on
        // the login screen.
        launch();
        waitForNext(IdentificateActivity.class);
    }

    @Test
    public void facebookWithoutSignInOrEmailAndTwitterDoNotLogIn() {
        IdentificateActivity login = loginScreen();
        // With nobody signed in, a second of fake time brings no dialog at all.
        login.facebookButton.performClick();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A Facebook user without an email gets the missing-email message, and Twitter only shows
        // that it is unavailable.
        Session.setSignedInUser("10002", "Sin Email", null, "fb-token");
        assertEquals(login.getString(R.string.errorMissingFBemail), messageAfter(() -> login.facebookButton.performClick()));
        assertEquals(login.getString(R.string.twitterNoDisponible), messageAfter(() -> login.twitterButton.performClick()));
        // Neither button may have started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSavedFacebookLoginWithoutEmailSaysSoThenOpensTheLoginScreen() {
        // The saved Facebook login has no email, and neither does the Facebook user. Launching
        // shows the missing-email message, and its OK button opens the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("playfulbetPreferences", 0).edit()
                .putBoolean("openTutorial", false).commit();
        User saved = new User();
        saved.setUserLogued(true);
        saved.setFacebookAccessToken("fb-token");
        saved.saveUser(RuntimeEnvironment.getApplication());
        Session.setSignedInUser("10002", "Sin Email", null, "fb-token");
        launch();
        idleUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message.getContext().getString(R.string.errorMissingFBemail), shadowOf(message).getMessage().toString());
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNext(IdentificateActivity.class);
    }

    @Test
    public void aLoginWhoseUserCannotBeFetchedSaysSo() {
        IdentificateActivity login = loginScreen();
        logIn(login, "ana@example.com", "ana12345");
        // the login has gone out; the next call, for the user's details, finds no server
        System.setProperty("api.url", "http://127.0.0.1:1/");
        // ProgressDialog is an AlertDialog subclass, so the loading dialog is skipped and only the
        // error message ends the wait.
        idleUntil("the connection error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(login.getString(R.string.error_conexion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The session from the login is kept even though fetching its user's details failed, and
        // waiting() must report false.
        assertEquals(1, PlayFulBetApplication.getCurrentUser().getSession().getId());
        assertFalse(waiting());
    }

    @Test
    public void registerStoresTheUserWhoCanThenLogIn() {
        IdentificateActivity login = loginScreen();
        // ocrea on the login screen opens registration.
        login.findViewById(R.id.ocrea).performClick();
        RegistroActivity registro = next(login, RegistroActivity.class);
        assertEquals(registro.getString(R.string.registro_correcto),
                messageAfter(() -> register(registro, "nuria", "nuria@example.com", "nuria123", "nuria123")));
        // Pressing OK on the success message finishes the registration screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(registro.isFinishing());

        // The first login screen takes the new credentials, and the stored username is the email.
        logIn(login, "nuria@example.com", "nuria123");
        waitForNext(HomeActivity.class);
        assertEquals("nuria@example.com", PlayFulBetApplication.getCurrentUser().getUsername());
    }

    @Test
    public void registerChecksTheFieldsAndTheNameTaken() {
        RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        // Checked in turn: a mismatched confirmation, an empty user name, and a user name already
        // taken, whose message is the field hint plus a literal suffix.
        assertEquals(registro.getString(R.string.error_passwords_no_coinciden),
                messageAfter(() -> register(registro, "nuria", "nuria@example.com", "nuria123", "nuria124")));
        assertEquals(registro.getString(R.string.error_userName_vacio),
                messageAfter(() -> register(registro, "", "nuria@example.com", "nuria123", "nuria123")));
        assertEquals(registro.getString(R.string.hintusername) + ": ya está en uso",
                messageAfter(() -> register(registro, "ana", "nuria@example.com", "nuria123", "nuria123")));
    }

    private static IdentificateActivity loginScreen() {
        return Robolectric.buildActivity(IdentificateActivity.class).setup().get();
    }

    private static void logIn(IdentificateActivity login, String email, String password) {
        login.username.setText(email);
        login.password.setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Fills the form and presses the button; when the fields pass, ticks the no-multi-account box and accepts
     */
    private static void register(RegistroActivity registro, String name, String email, String password, String again) {
        registro.userName.setText(name);
        registro.email.setText(email);
        registro.password.setText(password);
        registro.confirmPassword.setText(again);
        // A new latest dialog that is not an AlertDialog is the consent dialog; field errors
        // arrive as AlertDialogs and are left for messageAfter.
        Dialog before = ShadowDialog.getLatestDialog();
        registro.findViewById(R.id.registerButton).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != before && !(consent instanceof AlertDialog)) {
            View accept = consent.findViewById(R.id.createAccountButton);
            // Accept starts disabled and becomes usable once the checkbox is ticked.
            assertFalse(accept.isEnabled());
            consent.findViewById(R.id.customCheckbox).performClick();
            accept.performClick();
        }
    }

    /**
     * The message of the dialog that the action shows
     */
    private static String messageAfter(Runnable action) {
        // Captured first so that a message still recorded from an earlier step is not taken for
        // this one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        idleUntil("a message", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissed before reading so that no message is left open between steps.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns null when the activity has no view with that id yet, which lets idleUntil keep
        // waiting.
        return view == null ? null : view.getText().toString();
    }

    /**
     * The page of the indicator's filled circle, drawing it as the screen would
     */
    private static int filledCircle(CirclePageIndicator indicator) {
        // A 200 by 40 bitmap canvas records the indicator's circles through ShadowCanvas. Four
        // circles are required, at most one in FILL style, and -1 comes back if none is filled.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(4, drawn.getCirclePaintHistoryCount());
        int filled = -1;
        for (int i = 0; i < 4; i++) {
            if (drawn.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL) {
                assertEquals(-1, filled);
                filled = i;
            }
        }
        return filled;
    }
}
