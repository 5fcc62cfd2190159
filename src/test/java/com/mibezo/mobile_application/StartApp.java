package com.mibezo.mobile_application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does (MainActivity) under Robolectric, follows the screens it opens for a few
 * seconds and prints each one. Not part of the test run: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() runs create through resume, as a launch from the launcher would.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (int second = 0; second < 10; second++) {
            // Each step idles one second of looper time, ten steps in all; only the latest
            // activity started in each second is followed.
            shadowOf(screen.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component are skipped; a component that is not on the classpath is
            // printed as outside the app.
            if (next != null && next.getComponent() != null) {
                try {
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    System.out.println("Screen: " + screen.getClass().getSimpleName());
                } catch (ClassNotFoundException e) {
                    System.out.println("Screen outside the app: " + next);
                }
            }
        }
    }
}
