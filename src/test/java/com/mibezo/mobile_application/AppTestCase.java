package com.mibezo.mobile_application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import application.PlayFulBetApplication;

import model.User;

import push.NotificationController;

import server.ApiServer;

import utils.MasterActivity;

/**
 * Base of the job tests: the API server stand-in on a free port with the app pointed at it, a clean app state, and
 * following the screens the app starts as a user would
 */
public abstract class AppTestCase {

    protected ApiServer server;

    @Before
    public void startApp() throws Exception {
        // The old instance's sync is stopped before the instance is replaced; otherwise its
        // threads keep running into this test.
        SyncController.getInstance().stopSync();
        // Singletons are reset through reflection so each test starts from a fresh state. The
        // constructor is private.
        setStatic(SyncController.class, "ourInstance", newInstance(SyncController.class));
        setStatic(NotificationController.class, "instance", null);
        setStatic(MasterActivity.class, "activity", null);
        PlayFulBetApplication.setCurrentUser(null);
        // Port 0 lets the system pick a free port. api.url is then set to it.
        server = ApiServer.start(0);
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        // Sync is stopped before the server so no request goes out to a closed port.
        SyncController.getInstance().stopSync();
        server.stop();
    }

    protected static Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A launch after the tutorial was seen and with a saved login: the app signs in by itself and opens Home
     */
    protected static HomeActivity launchLoggedIn(String email, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("playfulbetPreferences", 0).edit()
                .putBoolean("openTutorial", false).commit();
        User user = new User();
        user.setUserLogued(true);
        user.setUsername(email);
        user.setPassword(password);
        user.saveUser(RuntimeEnvironment.getApplication());
        launch();
        return waitForNext(HomeActivity.class);
    }

    /**
     * Runs the main looper, its clock with the real one, until the condition holds (server answers come on Ion's
     * threads)
     */
    protected static void idleUntil(String what, Callable<Boolean> condition) {
        // The limit is 15 s of real time. Each round advances the looper clock 20 ms and sleeps 20
        // ms so answers on other threads can arrive.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test with the description attached.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The user stays on the screen a moment: its delayed loads run and the server answers
     */
    protected static void settle() throws InterruptedException {
        // 30 rounds advance the looper by 1.5 s while sleeping about 0.6 s.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    protected static boolean logged(String text) {
        return logs(text) > 0;
    }

    /**
     * How many log lines hold the text
     */
    protected static long logs(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    /**
     * Whether a progress dialog is still shown
     */
    protected static boolean waiting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next screen the app starts (waiting for it), created and shown
     */
    protected static <T extends Activity> T waitForNext(Class<T> screen) {
        final Intent[] next = new Intent[1];
        idleUntil("a screen to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so each started screen is returned
                // only once.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /**
     * Home has finished its start: its menu holds the sports
     */
    protected static HomeActivity startedWithItsSports(HomeActivity home) {
        // The menu is complete with 15 entries.
        idleUntil("the sports menu", () -> ((ViewGroup) home.findViewById(R.id.homeMenu)).getChildCount() == 15);
        return home;
    }

    /**
     * The screen that {@code from} started, created and shown
     */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A finger's tap at (x, y) of {@code view}: a down and an up event, as a touch screen sends them
     */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up come 50 ms apart at the same point. The idle runs the click the view posts
        // on the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
