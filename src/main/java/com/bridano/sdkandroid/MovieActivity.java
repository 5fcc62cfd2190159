/*
 * Hosts the ad video: it applies the optional entry animation and adds the PlayerFragment once,
 * then reports the session's result when the activity really finishes.
 */
package com.bridano.sdkandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SdkSettings;
import com.bridano.sdkandroid.core.SessionManager;

/**
 * Plays a campaign ("campaign" and "settings" extras) in a PlayerFragment; "animation", when given,
 * is the opening transition.
 */
public class MovieActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc__activity_movie);
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("animation")) {
            // Exit animation 0 means only the entering screen is animated.
            overridePendingTransition(extras.getInt("animation"), 0);
        }
        // Added only on the first create; after a recreation the fragment manager restores the
        // fragment, and adding it again would show two players.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vc__container, PlayerFragment.newInstance((Campaign) extras.getSerializable("campaign"), (SdkSettings) extras.getSerializable("settings")))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real close from a recreation, so the result is reported only when
        // the ad actually ends.
        if (isFinishing()) {
            SessionManager.getInstance().notifyResult(SessionManager.getInstance().getResult());
        }
    }
}
