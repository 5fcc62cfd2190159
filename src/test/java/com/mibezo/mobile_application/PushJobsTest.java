/*
 * Robolectric tests of push handling: notification pushes are fed straight into `PushReceiver` and
 * read back from the shadow notification manager, and a tap is played by running `MainActivity`
 * with the intent saved in the notification's content intent. Tag pushes are sent as broadcasts
 * and kept in public static String fields of `MyCustomReceiver`, which Home acts on when it is
 * resumed through `backTo`. Those fields, the `NotificationController` singleton and
 * `MasterActivity`'s current activity are shared static state, so `noParseTags` clears the tags
 * before each test and one test resets the other two.
 */
package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import application.PlayFulBetApplication;

import fragments.EventosFragment;
import fragments.PremiosFragment;
import fragments.SportsFragment;
import fragments.UserProfileFragment;

import model.Sport;

import push.DeleteService;
import push.NotificationController;
import push.PushReceiver;

import utils.MasterActivity;

/**
 * Issue 14: a Batch push (its notification, a tap routing to the screen it names, a dismissal) and a Parse push tag
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppTestCase {

    /**
     * The Robolectric application context serves as the receiver's context, as the notification
     * service's source and for string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noParseTags() throws Exception {
        // Every public static String field of `MyCustomReceiver` is set to "", so a tag left by an
        // earlier test cannot trigger navigation in this one.
        for (Field tag : MyCustomReceiver.class.getDeclaredFields()) {
            if (tag.getType() == String.class && Modifier.isPublic(tag.getModifiers())) tag.set(null, "");
        }
    }

    @Test
    public void batchPushOfAnEventWhileTheAppRunsOpensTheEvent() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // Extras are given as key and value pairs; the "event" icon key chooses the `push_eventos`
        // drawable.
        Notification n = push("action", "show_event", "id", "102", "icon", "event", "title", "Empieza", "msg", "Atlético - Sevilla");
        assertEquals("Empieza", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Atlético - Sevilla", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.push_eventos, n.icon);

        // With a session, `MainActivity` hands the tap on to Home and finishes at once.
        assertTrue(tap(n).isFinishing());
        // Home, resumed, reads the push and starts the event detail for id 102.
        final DetalleEventoAcitivity detalle = next(backTo(home), DetalleEventoAcitivity.class);
        idleUntil("the event", shows(detalle, "Atlético - Sevilla"));
    }

    /**
     * The first notification's intent must still carry event 102 after another push is posted.
     */
    @Test
    public void aNotificationKeepsItsOwnPushWhenAnotherArrives() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        Notification n = push("action", "show_event", "id", "102", "msg", "Atlético - Sevilla");
        // The returned notification is not needed; only its arrival counts.
        push("action", "show_tournament", "id", "1", "msg", "Empieza la jornada");
        tap(n);
        final DetalleEventoAcitivity detalle = next(backTo(home), DetalleEventoAcitivity.class);
        idleUntil("the event", shows(detalle, "Atlético - Sevilla"));
    }

    @Test
    public void aTapAfterTheAppIsGoneLogsInThenOpensThePorra() throws Exception {
        startedWithItsSports(launchLoggedIn("ana@example.com", "ana12345"));
        // the process dies; the push starts a new one
        setStatic(MasterActivity.class, "activity", null);
        setStatic(NotificationController.class, "instance", null);
        PlayFulBetApplication.setCurrentUser(null);
        Notification n = push("action", "show_draw", "id", "1", "icon", "draw_won", "msg", "Has acertado la porra");
        // With no title extra the notification falls back to the app name.
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.push_porra, n.icon);

        // Without a running session `MainActivity` is not finished; it stays open and goes on to
        // Home itself, which then opens the porra.
        assertFalse(tap(n).isFinishing());
        HomeActivity home = waitForNext(HomeActivity.class);
        DetallePorraActivity porra = next(home, DetallePorraActivity.class);
        idleUntil("the porra", shows(porra, "Real Madrid - Barcelona"));
    }

    @Test
    public void finishedEventsAreGroupedTheTapOpensMyActivityAndDismissingForgetsThem() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // With a single stored finished event, the notification keeps that push's own title.
        Notification n = push("summary", "true", "action", "show_event", "id", "101", "result", "won", "icon", "event_won",
                "title", "Has ganado", "msg", "Real Madrid - Barcelona: +500");
        assertEquals("Has ganado", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // This push has a `summary_text`, which becomes its line in the group; the first push had
        // none, so its `msg` is used instead.
        n = push("summary", "true", "action", "show_event", "id", "102", "result", "lost", "icon", "event_lost",
                "summary_text", "Atlético - Sevilla: perdida", "msg", "Has perdido");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes use the shared events id, so the group replaced the single notification.
        assertSame(n, shadowOf(manager).getNotification(PushReceiver.EVENTS_PUSH_NOTIFICATION_ID));
        assertEquals("2 eventos finalizados", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The summary counts the stored events by result: one won and one lost.
        assertEquals("1 ganados, 1 perdidos", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Real Madrid - Barcelona: +500", lines[0].toString());
        assertEquals("Atlético - Sevilla: perdida", lines[1].toString());

        // A tap on the group opens the user profile section and forgets the stored events.
        tap(n);
        assertTrue(section(backTo(home)) instanceof UserProfileFragment);
        assertEquals(0, NotificationController.getInstance().storedEvents(app).length);

        // After the reset a new finished event starts a group of one, again with its own title.
        n = push("summary", "true", "action", "show_event", "id", "103", "result", "lost", "title", "Has perdido", "msg", "Valencia - Real Madrid");
        assertEquals("Has perdido", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, NotificationController.getInstance().storedEvents(app).length);
        // Dismissing the notification fires its delete intent, which targets `DeleteService`;
        // running that service empties the stored events.
        Intent dismiss = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(DeleteService.class.getName(), dismiss.getComponent().getClassName());
        Robolectric.buildIntentService(DeleteService.class, dismiss).create().handleIntent();
        assertEquals(0, NotificationController.getInstance().storedEvents(app).length);
    }

    @Test
    public void theNotificationsSettingSilencesPushesButKeepsTheirResults() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // The edit profile screen is built on its own, only to reach its notifications checkbox,
        // which starts checked.
        CheckBox setting = (CheckBox) Robolectric.buildActivity(EditProfileActivity.class).setup().get()
                .findViewById(R.id.editProfileNotifications);
        assertTrue(setting.isChecked());
        setting.performClick();
        // Unchecked, the push posts no notification, so `push` returns null, yet the event is
        // still stored.
        assertNull(push("summary", "true", "action", "show_event", "id", "101", "result", "won", "msg", "Ganada"));
        assertEquals(1, NotificationController.getInstance().storedEvents(app).length);

        // on again: the push shows, and a tap opens its quiniela
        setting.performClick();
        Notification n = push("action", "show_tournament", "id", "1", "icon", "tournament", "msg", "Empieza la jornada");
        // The "tournament" icon key chooses the `push_quiniela` drawable.
        assertEquals(R.drawable.push_quiniela, n.icon);
        tap(n);
        DetalleQuinielaActivity quiniela = next(backTo(home), DetalleQuinielaActivity.class);
        idleUntil("the quiniela", shows(quiniela, "Jornada 12 - La Liga"));
    }

    @Test
    public void aLinkPushOpensTheBrowserAndWithoutSessionATapJustStartsTheApp() {
        // A "go_link" push opens its link with a view intent instead of the app.
        Notification n = push("action", "go_link", "link", "https://example.com/promo", "msg", "Promo");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/promo"), open.getData());

        n = push("action", "show_event", "id", "101", "msg", "Empieza");
        open = shadowOf(n.contentIntent).getSavedIntent();
        // This test never logs in, so the tap only starts `MainActivity`, without the `fromPush`
        // flag.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(open.hasExtra("fromPush"));
    }

    @Test
    public void aPushIntentWithoutItsPayloadStartsTheAppAsUsual() {
        launchLoggedIn("ana@example.com", "ana12345");
        // The `fromPush` flag comes without the action or id extras, yet the screen still loads
        // its web view and goes on to Home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fromPush", true)).setup().get();
        assertNotNull(main.findViewById(R.id.webView));
        waitForNext(HomeActivity.class);
    }

    @Test
    public void aPushOnTheLoginScreenLeavesTheCoinsToSyncOnceLoggedIn() {
        IdentificateActivity login = Robolectric.buildActivity(IdentificateActivity.class).setup().get();
        // The push arrives while the login screen shows and nobody is logged in.
        push("action", "show_event", "id", "101", "msg", "Empieza");
        login.username.setText("bruno@example.com");
        login.password.setText("bruno123");
        login.findViewById(R.id.loginButton).performClick();
        final HomeActivity home = waitForNext(HomeActivity.class);
        // bruno's reload countdown comes with the sync
        idleUntil("the countdown", new Callable<Boolean>() {
            public Boolean call() {
                // A countdown text starting with "01:3" only appears once the coin sync after
                // login has run.
                return ((TextView) home.findViewById(R.id.reload_text)).getText().toString().startsWith("01:3");
            }
        });
    }

    @Test
    public void parsePushWithAnEventTagOpensTheEvent() {
        // once the sports have come: their answer hands the tag on at once
        HomeActivity home = startedWithItsSports(launchLoggedIn("ana@example.com", "ana12345"));
        parsePush("ABRIR_EVENTO-102");
        // The tag's id is kept until Home is resumed.
        assertEquals("102", MyCustomReceiver.savedPushTagOpenEvent);
        backTo(home);
        final DetalleEventoAcitivity detalle = waitForNext(DetalleEventoAcitivity.class);
        // Starting the event detail clears the saved tag, so it is not used twice.
        assertEquals("", MyCustomReceiver.savedPushTagOpenEvent);
        idleUntil("the event", shows(detalle, "Atlético - Sevilla"));
    }

    @Test
    public void parsePushTagsOpenTheirSections() throws Exception {
        HomeActivity home = startedWithItsSports(launchLoggedIn("ana@example.com", "ana12345"));
        settle();
        parsePush("ABRIR_PREMIOS");
        assertTrue(section(backTo(home)) instanceof PremiosFragment);
        settle();

        parsePush("ABRIR_SECCION-BALONCESTO");
        SportsFragment sport = (SportsFragment) section(backTo(home));
        // The basketball tag opens the sports section for sport id 2.
        assertEquals(2, ((Sport) sport.getArguments().getSerializable("sport")).getId());
        settle();

        parsePush("ABRIR_GANA_COINS");
        next(backTo(home), GanaCoinsActivity.class);

        parsePush("ABRIR_HOME-PROXIMOS");
        assertTrue(section(backTo(home)) instanceof EventosFragment);
        // The upcoming-tab tag is cleared asynchronously after the tab shows, so the test waits
        // for it.
        idleUntil("the upcoming tab", new Callable<Boolean>() {
            public Boolean call() {
                return MyCustomReceiver.savedPushTagproximos.isEmpty();
            }
        });
    }

    @Test
    public void parsePushTagOfThePopularTabShowsItsEvents() throws Exception {
        final HomeActivity home = startedWithItsSports(launchLoggedIn("ana@example.com", "ana12345"));
        settle();
        parsePush("ABRIR_HOME-POPULARES");
        backTo(home);
        final ListView list = (ListView) home.findViewById(R.id.listView);
        idleUntil("the popular events", new Callable<Boolean>() {
            public Boolean call() {
                // Ten is the count of popular events the fake server returns.
                return list.getCount() == 10;
            }
        });
        settle(); // the tag is handled a moment after the tab shows
        assertEquals("", MyCustomReceiver.savedPushTagpopulares);
        assertEquals(10, list.getAdapter().getCount());
    }

    /**
     * All notifications are cancelled first, so the manager then holds only what this push posts;
     * an odd count of extras throws at `extras[i + 1]`.
     */
    private Notification push(String... extras) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        new PushReceiver().onReceive(app, intent);
        // Returns null when the push posted nothing.
        return shadowOf(manager).size() == 0 ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private void parsePush(String tag) {
        // The push is broadcast with the app's own action and a data payload whose `pushtag`
        // carries the tag, then the main looper is idled so the receiver runs.
        app.sendBroadcast(new Intent("com.mibezo.mobile_application.NOTIFY").putExtra("com.parse.Channel", "")
                .putExtra("com.parse.Data", "{\"alert\":\"PlayFulBet\",\"pushtag\":\"" + tag + "\"}"));
        shadowOf(getMainLooper()).idle();
    }

    /** The user taps the notification: MainActivity as Android runs it (one that finishes in onCreate is destroyed) */
    private static MainActivity tap(Notification n) {
        // Only `create` runs first, to see whether the activity finishes inside it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create();
        if (main.get().isFinishing()) {
            // A finishing activity must have started Home; it is destroyed, as Android does with
            // one that finishes in `onCreate`.
            assertEquals(HomeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
            main.destroy();
        } else {
            main.start().resume().visible();
        }
        return main.get();
    }

    /** The running Home (singleTask) comes to the front again */
    private static HomeActivity backTo(HomeActivity home) {
        // The activity's private `mInstrumentation` field is read by reflection so that its real
        // pause and resume callbacks run; idling then handles the work they post.
        Instrumentation instrumentation = ReflectionHelpers.getField(home, "mInstrumentation");
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /**
     * Returns the fragment now in the home container, through the platform fragment manager.
     */
    private static android.app.Fragment section(HomeActivity home) {
        return home.getFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /**
     * Builds a wait condition that is true once the screen's `rivales` text equals the given name.
     */
    private static Callable<Boolean> shows(final MasterActivity screen, final String name) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(((TextView) screen.findViewById(R.id.rivales)).getText().toString());
            }
        };
    }

    /**
     * Writes a private static field by reflection, with null as the target since the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
