package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheTutorialThenTheLoginScreen() {
        MainActivity main = launch();
        TutorialActivity tutorial = next(main, TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialViewPager);
        assertEquals(4, pager.getAdapter().getCount());

        tutorial.findViewById(R.id.tutorialSaltarIntro).performClick();
        main = next(tutorial, MainActivity.class);
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        IdentificateActivity login = next(main, IdentificateActivity.class);
        assertNotNull(login.findViewById(R.id.loginButton));

        // the tutorial is not shown again
        main = launch();
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        next(main, IdentificateActivity.class);
    }
}
