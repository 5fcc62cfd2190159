package com.mibezo.mobile_application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;

import application.PlayFulBetApplication;

import utils.MasterActivity;

/**
 * Base of the job tests: a clean app state, and following the screens the app starts
 */
public abstract class AppTestCase {

    @Before
    public void resetAppState() throws Exception {
        Field current = MasterActivity.class.getDeclaredField("activity");
        current.setAccessible(true);
        current.set(null, null);
        PlayFulBetApplication.setCurrentUser(null);
    }

    protected static Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
