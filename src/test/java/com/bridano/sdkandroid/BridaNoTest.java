/*
 * Walks one campaign end to end under Robolectric. A campaign is offered for a placement, and its
 * video files are staged in app storage with fake media info. The player screen is then driven by
 * the main looper's fake clock through progress, tracking, result and landing. A second play, for
 * a placement with no campaign, checks the error path while the first player is still open.
 */
package com.bridano.sdkandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AdServer;
import com.bridano.sdkandroid.core.SessionManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BridaNoTest {

    @Test
    public void anOfferedCampaignPlaysToItsLanding() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // An 8-second campaign whose four tracking lists are the URLs the test later expects in
        // the tracker's request queue.
        AdServer.offer("coins", new JSONObject("{id: 'c1', title: 'Juega', video_url: 'c1_720p.mp4', video_duration: 8,"
                + " guaranteed_duration: 4, skip_delay: 2, landing_url: 'https://landing.example/c1', auto_open_landing: true,"
                + " tracking: {AdVideoFirstQuartile: ['q1'], AdVideoMidpoint: ['q2'], AdVideoThirdQuartile: ['q3'], AdVideoComplete: ['end']}}"));
        File video = new File(app.getDir("vc_videos", Context.MODE_PRIVATE), "c1_720p.mp4");
        assertTrue(video.createNewFile());
        // The file is empty; ShadowMediaPlayer answers for its path with an 8000 ms duration and a
        // 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 100));
        // the same video at another resolution: one of them plays
        File lowRes = new File(app.getDir("vc_videos", Context.MODE_PRIVATE), "c1_480p.mp4");
        assertTrue(lowRes.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lowRes.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 100));

        BridaNo.getInstance().init(app, "app1");
        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("coins"));
        BridaNo.getInstance().playAdForPlacement(app, "coins", -1);
        // Robolectric does not start the activity itself, so the recorded intent is taken and the
        // activity is built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());

        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        assertEquals(1, movie.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlayerWorkerFragment).count());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The fake clock moves three seconds, and the next assertions fix what the bar and the
        // time-left label show at that point.
        looper.idleFor(3, TimeUnit.SECONDS);
        int progress = ((ProgressBar) movie.findViewById(R.id.vc__progress_bar)).getProgress();
        assertTrue(progress > 2500 && progress < 3000);
        assertEquals("00:02", ((TextView) movie.findViewById(R.id.vc__time_left_textview)).getText().toString());

        // Six more seconds go past the 8-second end, so all quartile and completion URLs must be
        // queued and the result must be OK. With auto_open_landing set, the landing fragment must
        // also be present.
        looper.idleFor(6, TimeUnit.SECONDS);
        List<String> sent = SessionManager.getInstance().getTracker().getRequestQueue();
        assertTrue(sent.containsAll(java.util.Arrays.asList("q1", "q2", "q3", "end")));
        assertEquals("OK", SessionManager.getInstance().getResult());
        assertNotNull(movie.getSupportFragmentManager().findFragmentByTag("landingFragment"));

        // while it is open, a placement with no campaign: the player closes with an error
        BridaNo.getInstance().playAdForPlacement(app, "other", -1);
        // The player for a placement without a campaign finishes at once and sets the result to
        // ERROR.
        MovieActivity empty = Robolectric.buildActivity(MovieActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("ERROR", SessionManager.getInstance().getResult());
    }
}
