/*
 * Drives the coin screens end to end against the local ApiServer that AppTestCase starts. Each
 * test logs in one of the server's accounts with launchLoggedIn, waits with idleUntil until the
 * looper-driven UI shows the server's answers, then acts through clicks and taps and checks texts,
 * alphas, dialogs, started intents and log lines. The video test registers a campaign under
 * PLACEMENT in AdServer, and the @After method offers null under that key after every test. The
 * private helpers read texts and the latest alert message, and countdownThreads counts live
 * threads of the promotions adapter's nested classes so a test can see them end.
 */
package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridano.sdkandroid.MovieActivity;
import com.bridano.sdkandroid.core.AdServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Coins: the balance and reload countdown in the action bar, the daily bonus, the rewarded video and the game
 * promotions
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsJobsTest extends AppTestCase {

    private static final String PLACEMENT = "YOUR_BRIDANO_PLACEMENT_ID";

    /**
     * Runs after each test, alongside AppTestCase's stopServer, so that a campaign offered in one
     * test is not still offered in the next.
     */
    @After
    public void takeTheCampaignBack() throws Exception {
        AdServer.offer(PLACEMENT, null);
    }

    /**
     * The countdown is compared as text: "HH:MM:SS" strings of equal width order the same way as
     * the times they show, so compareTo < 0 means a later reading is smaller.
     */
    @Test
    public void theActionBarShowsTheCoinsAndTheReloadCountdownFromTheServer() {
        final HomeActivity home = launchLoggedIn("bruno@example.com", "bruno123");
        // The coins come from the login answer; 150 is below a thousand, so it has no thousands
        // separator, unlike "5.000" further down.
        assertEquals("150 coins", text(home, R.id.actionBarUserCoins));
        // bruno's reload is 90 minutes away: the countdown runs to 5 minutes after it
        idleUntil("the countdown", () -> text(home, R.id.reload_text).startsWith("01:34:"));
        // The first full reading, kept so the next wait can see the countdown drop below it.
        final String shown = text(home, R.id.reload_text);
        idleUntil("the countdown to run down", () -> text(home, R.id.reload_text).compareTo(shown) < 0);
    }

    @Test
    public void theCountdownTicksOnTheScreenShownAndEndsWithTheSync() {
        // The countdown must already run on Home before Gana Coins opens, so the second screen
        // shows a countdown that is still running.
        final HomeActivity home = launchLoggedIn("bruno@example.com", "bruno123");
        idleUntil("the countdown", () -> text(home, R.id.reload_text).startsWith("01:34:"));
        final GanaCoinsActivity ganaCoins = openGanaCoins(home);
        idleUntil("its countdown", () -> text(ganaCoins, R.id.reload_text).startsWith("01:34:"));
        final String shown = text(ganaCoins, R.id.reload_text);
        idleUntil("its countdown to run down", () -> text(ganaCoins, R.id.reload_text).compareTo(shown) < 0);

        // as a logout does
        SyncController.getInstance().stopSync();
        // Threads of classes nested in SyncController have names that begin with SyncController's
        // name followed by "$", so the prefix test finds any of them; the wait ends once none is
        // alive after stopSync.
        idleUntil("the countdown to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(SyncController.class.getName())));
    }

    @Test
    public void homeLeftBeforeItsFirstVideoCheckChecksNoMore() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // mInstrumentation is the Activity's own field, read by reflection so that the pause goes
        // through the same callActivityOnPause path the framework uses.
        Instrumentation instrumentation = ReflectionHelpers.getField(home, "mInstrumentation");
        instrumentation.callActivityOnPause(home);
        // Fifteen seconds of looper time is well past the 3 s delay of the first video check, so a
        // check still scheduled after the pause would have run.
        shadowOf(getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        // still as Home made it: no check has dimmed it to 0.5
        assertEquals(0.4f, home.findViewById(R.id.rankingbutton).getAlpha(), 0.001);
    }

    @Test
    public void theDailyBonusAddsItsCoinsOnTheServerAndInTheBar() {
        // This account has no reload, so on Gana Coins the reload text is hidden once the bar's
        // sync is done.
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        final GanaCoinsActivity ganaCoins = openGanaCoins(home);
        // The coins are taken from the login answer before the sync finishes; 5.000 uses a dot as
        // the thousands separator.
        assertEquals("5.000 coins", text(ganaCoins, R.id.actionBarUserCoins));
        // the bar's own sync is done once it has hidden the reload countdown (ana has no reload)
        idleUntil("the sync", () -> ganaCoins.findViewById(R.id.reload_text).getVisibility() == View.GONE);

        ganaCoins.findViewById(R.id.ganaCoinsDailyBonus).performClick();
        // The claim adds 100 coins: 5.000 becomes 5.100 once the server's answer is handled.
        idleUntil("the bonus", () -> text(ganaCoins, R.id.actionBarUserCoins).equals("5.100 coins"));
        assertEquals("¡Bonus diario conseguido!", latestMessage());

        // taken: the next claim is refused before asking the server
        ganaCoins.findViewById(R.id.ganaCoinsDailyBonus).performClick();
        assertEquals("Ya has conseguido el bonus de hoy", latestMessage());
    }

    @Test
    public void aBonusClaimThatCannotReachTheServerSaysSo() {
        // Another account is used, so the claim is not refused on the device for a bonus already
        // taken.
        HomeActivity home = launchLoggedIn("eva@example.com", "eva12345");
        GanaCoinsActivity ganaCoins = openGanaCoins(home);
        server.stop();
        ganaCoins.findViewById(R.id.ganaCoinsDailyBonus).performClick();
        // The null check comes first because latestMessage reads the latest alert dialog, and no
        // alert dialog exists until the failure is handled.
        idleUntil("the connection error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && latestMessage().equals("Error de conexión. Inténtalo de nuevo."));
    }

    @Test
    public void withNoAdTheVideoTriesEveryNetworkAndPlaysNothing() {
        // This account has a reload countdown, but no network offers a video here, so neither the
        // badge nor the tooltip appears.
        final HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // CustomHandle's first check, 3 s after Home shows: no network has a video, the button stays dim
        idleUntil("the video check", () -> home.findViewById(R.id.rankingbutton).getAlpha() == 0.5f);
        assertEquals(0f, home.findViewById(R.id.videosBadge).getAlpha(), 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        GanaCoinsActivity ganaCoins = openGanaCoins(home);
        ganaCoins.findViewById(R.id.ganaCoinsVideo).performClick();
        // Runs the tasks the click posted, so the attempt on each network has finished before the
        // log and the dialogs are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Woobi: no ad to show".equals(log.msg)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The latest dialog is the one shown while the networks are tried; it must be closed again
        // when none of them has a video.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBridaNoCampaignLightsTheButtonAndPlaysInMovieActivity() throws Exception {
        // A four-second video that can be skipped after one second, offered under the same key the
        // app asks for.
        AdServer.offer(PLACEMENT, new JSONObject("{id: 'c7', video_url: 'c7_720p.mp4', video_duration: 4, skip_delay: 1}"));
        File video = new File(RuntimeEnvironment.getApplication().getDir("vc_videos", Context.MODE_PRIVATE), "c7_720p.mp4");
        // createNewFile returns false when the file already exists, so a file left from an earlier
        // run fails the test here.
        assertTrue(video.createNewFile());
        // ShadowMediaPlayer plays nothing by itself; this MediaInfo gives the file's path a
        // duration of 4000 ms and a preparation delay of 100 ms, matching video_duration 4.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 100));

        final HomeActivity home = launchLoggedIn("bruno@example.com", "bruno123");
        // Alpha 1 is the lit state, against the 0.5 of the no-ad test.
        idleUntil("the video check", () -> home.findViewById(R.id.rankingbutton).getAlpha() == 1f);
        assertTrue(home.findViewById(R.id.videosBadge).getAlpha() > 0);
        // the reload countdown is shown, so a tooltip tells that a video takes an hour off it
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals("-1h", ((TextView) tooltip.getContentView()).getText().toString());

        // Clears the log so the check after the click sees only the lines written by this
        // playback.
        ShadowLog.clear();
        home.findViewById(R.id.rankingbutton).performClick();
        MovieActivity movie = waitForNext(MovieActivity.class);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> "Woobi: no ad to show".equals(log.msg)));
        // Two seconds of looper time against a 4000 ms video, so the progress bar is compared with
        // 1500, below the 2000 ms that have passed.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(((ProgressBar) movie.findViewById(com.bridano.sdkandroid.R.id.vc__progress_bar)).getProgress() >= 1500);
    }

    @Test
    public void gamePromotionsShowTheirRequirementsAndOnlyPlayableOnesOpen() {
        final HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // the countdowns of earlier tests' screens, which stay open
        final long earlier = countdownThreads();
        ((LinearLayout) home.findViewById(R.id.homeMenu)).getChildAt(8).performClick();
        shadowOf(getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.game_promotions_list);
        // Row 1 still has a reward pending: its text counts down from just under two hours, so the
        // pattern accepts any "01:5x:xx".
        idleUntil("the promotions", () -> list.getChildCount() == 3
                && text(list.getChildAt(1), R.id.coins_game_promotions).matches("Próxima recompensa en 01:5\\d:\\d\\d"));

        assertEquals("Penalty Master", text(list.getChildAt(0), R.id.name_game_promotions));
        assertEquals("Nivel necesario: 3", text(list.getChildAt(0), R.id.points_game_promotions));
        assertEquals("Gana 500 coins", text(list.getChildAt(0), R.id.coins_game_promotions));
        assertEquals("Consigue 500 puntos", text(list.getChildAt(1), R.id.points_game_promotions));
        // Row 1 shows a points requirement and is drawn at half alpha; the tap further down shows
        // it opens nothing.
        assertEquals(0.5f, list.getChildAt(1).getAlpha(), 0);
        assertEquals(" ", text(list.getChildAt(2), R.id.points_game_promotions));
        assertEquals("Gana 200 coins", text(list.getChildAt(2), R.id.coins_game_promotions));

        // A real down and up touch on the row, not performClick, so the list's own touch handling
        // decides whether the row opens.
        tap(list, list.getChildAt(1));
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(list, list.getChildAt(0));
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, game.getAction());
        // Row 0 opens a browser intent on the server's game page, with the logged-in user's id
        // appended.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/games/1?user_id=1", game.getDataString());
        // Only one screen was started by the two taps.
        assertNull(shadowOf(home).getNextStartedActivity());

        // another section: the countdown's thread ends with the screen
        ((LinearLayout) home.findViewById(R.id.homeMenu)).getChildAt(7).performClick();
        // Another menu section replaces the promotions; the count returns to its value before they
        // were shown.
        idleUntil("the countdown to end", () -> countdownThreads() == earlier);
    }

    @Test
    public void homesImageCacheCountsBytes() {
        final HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        ((LinearLayout) home.findViewById(R.id.homeMenu)).getChildAt(8).performClick();
        // One image is cached per promotion, three in all.
        idleUntil("the promotion images", () -> home.getmMemoryCache().snapshot().size() == 3);
        int bytes = 0;
        for (Bitmap image : home.getmMemoryCache().snapshot().values()) {
            bytes += image.getByteCount();
        }
        // The cache's size must be the sum of the bitmaps' byte counts, so its size is counted in
        // bytes and not in entries.
        assertEquals(bytes, home.getmMemoryCache().size());
    }

    /**
     * Counts live threads whose class is nested in adapters.GamePromotionsAdapter, found by the
     * "$" in their names.
     */
    private static long countdownThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("adapters.GamePromotionsAdapter$")).count();
    }

    /**
     * Menu entry 9 opens Gana Coins; next asserts that this screen, and no other, was started from
     * Home.
     */
    private static GanaCoinsActivity openGanaCoins(HomeActivity home) {
        ((LinearLayout) home.findViewById(R.id.homeMenu)).getChildAt(9).performClick();
        return next(home, GanaCoinsActivity.class);
    }

    /**
     * For rows and other views, which have no window of their own.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the latest alert dialog, so an alert dialog must have been shown
     * already.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Five pixels inside the row's top-left corner; getLeft and getTop are relative to the list,
     * and the list receives the touch.
     */
    private static void tap(RecyclerView list, View row) {
        tap(list, row.getLeft() + 5, row.getTop() + 5);
    }
}
