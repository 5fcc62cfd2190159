/*
 * Exercises the events screens against the local ApiServer: Home's list with its popular,
 * upcoming, live and friends tabs and paging on scroll, the per-sport list with its competition
 * spinner, and the event detail with markets, odds, percentages, earlier bets and bet placing.
 * Tests log in through launchLoggedIn, wait with idleUntil until adapter contents, view texts or
 * log lines show the server's answers, and act through clicks, taps, list selection and dialog
 * buttons. Several tests stop the server or point api.url at a closed port, then check the error
 * message and that no progress dialog is left open. The private helpers read event names from a
 * ListView's adapter, texts from cells and the newest alert message, skipping progress dialogs.
 */
package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric shadows the activities, dialogs and main looper, so every wait below advances the
 * looper by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest extends AppTestCase {

    @Test
    public void homeListsPopularUpcomingLiveAndFriendsEventsPagedOnScroll() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        final ListView list = (ListView) home.findViewById(R.id.listView);
        idleUntil("the popular events", () -> list.getCount() == 10);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the screen's delayed starts are past, as for a user
        // the most played first
        assertEquals("Real Madrid - Barcelona", text(list.getAdapter().getView(0, null, list), R.id.rivales));
        // a finger on the tab already shown leaves its rows
        tap(home.findViewById(R.id.populares), 5, 5);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        // The list grows from 10 to 13 rows once page 2 is added.
        idleUntil("the next page", () -> list.getCount() == 13);

        home.findViewById(R.id.proximos).performClick();
        idleUntil("the upcoming events",
                () -> names(list).size() == 10 && names(list).get(0).equals("Atlético - Sevilla"));
        home.findViewById(R.id.enjuego).performClick();
        idleUntil("the live events",
                () -> names(list).equals(Arrays.asList("Lakers - Celtics", "Valencia - Real Madrid", "G2 - Fnatic")));
        home.findViewById(R.id.amigos).performClick();
        idleUntil("the events friends bet on", () -> names(list)
                .equals(Arrays.asList("Lakers - Celtics", "Real Madrid - Barcelona", "Bayern - Juventus")));
    }

    @Test
    public void aTabChosenWhileAPageLoadsShowsOnlyItsEvents() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        final ListView list = (ListView) home.findViewById(R.id.listView);
        idleUntil("the popular events", () -> list.getCount() == 10);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        list.setSelection(9);
        // the next page is asked for, and before it comes the user picks the upcoming events
        for (int i = 0; i < 200 && !logged("type=popular&page=2"); i++) shadowOf(getMainLooper()).runOneTask();
        home.findViewById(R.id.proximos).performClick();
        // Both "Response de" lines must be logged so that both answers have been handled before
        // the list is checked.
        idleUntil("both answers", () -> logged("Response de v2/events?type=popular&page=2")
                && logged("Response de v2/events?type=proximo&page=1"));
        // Ten upcoming events, with no popular rows mixed in.
        assertEquals(10, names(list).size());
        assertEquals("Atlético - Sevilla", names(list).get(0));
    }

    @Test
    public void aSportFromTheMenuShowsItsEventsFilteredByCompetition() {
        // Waits until the menu holds its sports, so that child 10 is the first sport, football.
        HomeActivity home = startedWithItsSports(launchLoggedIn("ana@example.com", "ana12345"));
        final LinearLayout menu = (LinearLayout) home.findViewById(R.id.homeMenu);
        assertEquals("Fútbol", ((TextView) menu.getChildAt(10)).getText().toString());
        menu.getChildAt(10).performClick();
        // list(home) is looked up on each call because the sport's list is created by the click
        // and is null until it shows.
        idleUntil("the football events", () -> list(home) != null && list(home).getCount() == 7);
        final Spinner spinner = (Spinner) home.findViewById(R.id.picker);
        idleUntil("the competitions", () -> spinner.getCount() == 3);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the screen's delayed starts are past, as for a user
        // at the end of the list the next page is asked for (it is empty) before a competition is chosen
        list(home).setSelection(6);
        idleUntil("the next page", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.startsWith("Response de v2/events?sport_id=1&page=2")));
        assertEquals(7, list(home).getCount());
        spinner.setSelection(2, false); // one selection event, as a tap in the dropdown gives
        // Spinner position 2 is the Champions League; position 0, used next, shows the sport's
        // seven events again.
        idleUntil("the Champions League events",
                () -> names(list(home)).equals(Arrays.asList("Bayern - Juventus", "Barcelona - Bayern")));
        spinner.setSelection(0, false);
        idleUntil("all the football events", () -> list(home).getCount() == 7);
    }

    @Test
    public void leavingASportAtOnceOrBeforeItsLoadsFailCrashesNothing() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // The server stops only once the menu is ready, so every load the clicks start will fail.
        LinearLayout menu = menuWithTheServerGone(home);
        // football, and at once basketball: football's loads, a moment after it showed, are not started
        menu.getChildAt(10).performClick();
        home.getFragmentManager().executePendingTransactions();
        menu.getChildAt(11).performClick();
        home.getFragmentManager().executePendingTransactions();
        // basketball's loads start; then the user goes back to the events, before they fail
        for (int i = 0; i < 200 && !logged("v2/competitions?sport_id=2"); i++) shadowOf(getMainLooper()).runOneTask();
        menu.getChildAt(0).performClick();
        home.getFragmentManager().executePendingTransactions();
        idleUntil("the failed loads", () -> logged("Error en la llamada v2/competitions?sport_id=2")
                && logged("Error en la llamada v2/events?sport_id=2"));
        // No football request was ever logged, so football's delayed loads did not start after the
        // sport was left.
        assertFalse(logged("sport_id=1"));
    }

    @Test
    public void aSportThatCannotLoadCanBeLeftByCancelling() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        LinearLayout menu = menuWithTheServerGone(home);
        menu.getChildAt(10).performClick();
        // Two error dialogs, one for each failed load of the sport.
        idleUntil("the two errors", () -> shownErrors().size() == 2);
        for (AlertDialog error : shownErrors()) {
            // The negative button is the cancel choice that leaves the sport.
            error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        shadowOf(getMainLooper()).idle();
        // After both are cancelled, no progress dialog is left on screen.
        assertFalse(waiting());
    }

    @Test
    public void anEventsDetailShowsItsMarketsOddsPercentagesAndMyEarlierBets() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        final DetalleEventoAcitivity detail = openEvent(home, "Real Madrid - Barcelona");
        idleUntil("the event with my bets", () -> text(detail, R.id.apuestaRealizada).contains("Has jugado"));
        assertEquals("Ganador", text(detail, R.id.market1title));
        // Each cell reads as its option and odds: "Real Madrid" and "2.1" joined become "Real
        // Madrid 2.1".
        assertEquals("[Real Madrid 2.1, Empate 3.3, Barcelona 3.0]",
                texts(detail.findViewById(R.id.apuestaslayoutvertical)));
        assertEquals("Resultado exacto", text(detail, R.id.market2title));
        assertEquals("[1-0 6.5, 1-1 6.0, 0-1 8.0]", texts(detail.findViewById(R.id.apuesta60LayoutLeft)));
        // one bet on each winner option, the only exact score bet on 2-1
        View winner = detail.findViewById(R.id.eventoPorcentagesGanadoraLayout);
        View exact = detail.findViewById(R.id.eventoPorcentagesExactoLayout);
        // One bet on each of the three winner options gives each a third: 1 of 3 shown as 33%.
        assertEquals("[33% Real Madrid]", texts(winner.findViewById(R.id.detalleEventoPcgLeft)));
        // The only exact-score bet is on 2-1, so 2-1 shows 100% and 0-1 shows 0%.
        assertEquals("[100% 2-1, 0% 0-1]", texts(exact.findViewById(R.id.detalleEventoPcgCenter)));
        String myBets = text(detail, R.id.apuestaRealizada);
        // 300 coins at odds 2.1 can win 630.
        assertTrue(myBets, myBets.contains("Has jugado 300 coins a Real Madrid. Puedes ganar 630 coins"));
        // 200 coins on 2-1 can win 1.400, seven times the stake, with a dot as the thousands
        // separator.
        assertTrue(myBets, myBets.contains("Has jugado 200 coins a 2-1. Puedes ganar 1.400 coins"));
    }

    @Test
    public void aBetIsPlacedOnTheServerAndTheCoinsShownDrop() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        final DetalleEventoAcitivity detail = openEvent(home, "Atlético - Sevilla");
        final ViewGroup options = (ViewGroup) detail.findViewById(R.id.apuestaslayoutvertical);
        idleUntil("the event", () -> options.getChildCount() == 3);
        assertEquals("5.000 coins", text(detail, R.id.actionBarUserCoins));

        options.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Atlético", ((TextView) dialog.findViewById(R.id.betDialogTitle)).getText().toString());
        // Lets the dialog's delayed tasks run before the amount is typed, as for a user.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ((TextView) dialog.findViewById(R.id.betDialogEditText)).setText("500");
        dialog.findViewById(R.id.betDialogPlayButton).performClick();
        idleUntil("the bet shown",
                () -> text(detail, R.id.apuestaRealizada).contains("Has jugado 500 coins a Atlético"));
        assertEquals(detail.getString(R.string.bet_succes), message());
        // The 500 played leaves 5.000 − 500 = 4.500 coins in the bar.
        assertEquals("4.500 coins", text(detail, R.id.actionBarUserCoins));
    }

    @Test
    public void aBetThatCannotReachTheServerSaysSoAndStopsWaiting() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        final DetalleEventoAcitivity detail = openEvent(home, "Atlético - Sevilla");
        final ViewGroup options = (ViewGroup) detail.findViewById(R.id.apuestaslayoutvertical);
        idleUntil("the event", () -> options.getChildCount() == 3);
        // The server goes away only after the event has loaded, so only the bet's call fails.
        server.stop();
        betOn(options.getChildAt(0), "500");
        idleUntil("the connection error", () -> detail.getString(R.string.error_conexion).equals(message()));
        // The progress dialog shown while placing the bet must be closed by the failure.
        assertFalse(waiting());
    }

    @Test
    public void aBetOnTheSecondMarketLeavesTheFirstOpenToBets() {
        HomeActivity home = launchLoggedIn("fede@example.com", "fede1234");
        final DetalleEventoAcitivity detail = openEvent(home, "Bayern - Juventus");
        final ViewGroup options = (ViewGroup) detail.findViewById(R.id.apuestaslayoutvertical);
        idleUntil("the event", () -> options.getChildCount() == 3);
        // Clicked before the exact-score options are used.
        detail.findViewById(R.id.disclosurelayout).performClick();
        ViewGroup exact = (ViewGroup) detail.findViewById(R.id.apuesta60LayoutLeft);
        betOn(exact.getChildAt(0), "300");
        // shown again with it: the first market's own summary has no bet to tell
        idleUntil("the bet shown", () -> ((ViewGroup) detail.findViewById(R.id.apuesta60LayoutLeft)).getChildAt(0).isSelected());

        Dialog before = ShadowDialog.getLatestDialog();
        options.getChildAt(0).performClick();
        // A new dialog was shown, so the first market still takes bets after the bet on the
        // second.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(text(options.getChildAt(0), R.id.cellApuestaText),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.betDialogTitle)).getText().toString());
    }

    @Test
    public void myBetsThatCannotBeFetchedOfferARetry() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        tapEvent(home, "Real Madrid - Barcelona");
        final DetalleEventoAcitivity detail;
        synchronized (server) { // the server answers the event once the next call, for my bets, can't find it
            detail = next(home, DetalleEventoAcitivity.class);
            // Port 1 on the loopback address takes no connection here, so the call for my bets
            // made after this fails.
            System.setProperty("api.url", "http://127.0.0.1:1/");
        }
        idleUntil("the connection error", () -> detail.getString(R.string.error_conexion).equals(message()));
        assertFalse(detail.masinfo);
        assertFalse(waiting());
    }

    @Test
    public void theBetChecksGiveTheirMessages() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        DetalleEventoAcitivity detail = openEvent(home, "Atlético - Sevilla");
        final ViewGroup options = (ViewGroup) detail.findViewById(R.id.apuestaslayoutvertical);
        idleUntil("the event", () -> options.getChildCount() == 3);
        detail.findViewById(R.id.buttonapuesta).performClick();
        // With no option chosen, the amount box's play button refuses before anything else.
        assertEquals("Elige una opción antes de jugar", message());

        // with an earlier bet, the amount box plays again on its option
        final DetalleEventoAcitivity played = openEvent(home, "Real Madrid - Barcelona");
        idleUntil("my bets", () -> text(played, R.id.apuestaRealizada).contains("Has jugado"));
        // 100 is under the 200-coin minimum, and 5001 is one over the 5000 maximum.
        assertEquals("La apuesta mínima es de 200 coins", play(played, "100"));
        assertEquals("No puedes apostar más de 5000", play(played, "5001"));

        final DetalleEventoAcitivity started = openEvent(home, "Valencia - Real Madrid");
        idleUntil("my bet", () -> text(started, R.id.apuestaRealizada).contains("Has jugado"));
        // This event has started: its options are hidden, and playing is refused with the started
        // message.
        assertEquals(View.GONE, started.findViewById(R.id.apuestaslayoutvertical).getVisibility());
        assertEquals("El evento ya ha empezado", play(started, "300"));
    }

    @Test
    public void withLessThanTheMinimumTheOptionsOpenNoBet() {
        HomeActivity home = launchLoggedIn("bruno@example.com", "bruno123");
        final DetalleEventoAcitivity detail = openEvent(home, "Atlético - Sevilla");
        // This account's 150 coins are under the 200-coin minimum, so the detail says it has too
        // few coins.
        idleUntil("the event", () -> text(detail, R.id.apuestaRealizada).equals("No tienes coins suficientes"));
        int shown = ShadowDialog.getShownDialogs().size();
        ((ViewGroup) detail.findViewById(R.id.apuestaslayoutvertical)).getChildAt(0).performClick();
        // The dialog count is unchanged: the click opened no bet dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Taps the event on Home and returns the detail screen it started.
     */
    private DetalleEventoAcitivity openEvent(HomeActivity home, final String name) {
        tapEvent(home, name);
        return next(home, DetalleEventoAcitivity.class);
    }

    /**
     * Waits until the event is in the adapter, lets the screen's delayed starts pass, then clicks
     * its row by position.
     */
    private static void tapEvent(HomeActivity home, final String name) {
        final ListView list = list(home);
        idleUntil("the events", () -> names(list).contains(name));
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        int position = names(list).indexOf(name);
        // getView with a null convertView builds a new row, so this works even for rows not on
        // screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    // a tap on an option, and the coins played in its dialog
    private static void betOn(View option, String coins) {
        // Takes the newest dialog as the one this click opened.
        option.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ((TextView) dialog.findViewById(R.id.betDialogEditText)).setText(coins);
        dialog.findViewById(R.id.betDialogPlayButton).performClick();
    }

    /**
     * Plays through the detail screen's own amount box and button, not through a dialog, and
     * returns the message it gives.
     */
    private static String play(Activity detail, String coins) {
        ((TextView) detail.findViewById(R.id.edittextapuesta)).setText(coins);
        detail.findViewById(R.id.buttonapuesta).performClick();
        return message();
    }

    // the last message shown (not the progress dialog)
    private static String message() {
        // Walks the shown dialogs from newest to oldest; ProgressDialog extends AlertDialog, so it
        // must be excluded by name; returns null when none is found, and callers compare the
        // result against a constant with equals.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    // the menu once it holds the sports; then the server can no longer be reached
    private LinearLayout menuWithTheServerGone(HomeActivity home) {
        // The server stops only once the sports are in the menu, so the menu itself has loaded.
        LinearLayout menu = (LinearLayout) startedWithItsSports(home).findViewById(R.id.homeMenu);
        server.stop();
        return menu;
    }

    /**
     * Only alert dialogs still on screen, with progress dialogs left out.
     */
    private static List<AlertDialog> shownErrors() {
        List<AlertDialog> errors = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) errors.add((AlertDialog) d);
        }
        return errors;
    }

    // the texts of each cell of a layout, joined per cell
    private static String texts(View view) {
        // One string per child cell; the result reads as a list, such as "[1-0 6.5, 1-1 6.0, 0-1
        // 8.0]".
        ViewGroup layout = (ViewGroup) view;
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // trim drops the trailing space join leaves after the last text.
            cells.add(join((ViewGroup) layout.getChildAt(i)).trim());
        }
        return cells.toString();
    }

    /**
     * Each TextView's text followed by a space, in child order; children that are not TextViews
     * are skipped.
     */
    private static String join(ViewGroup group) {
        String out = "";
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            out += v instanceof TextView ? ((TextView) v).getText() + " " : "";
        }
        return out;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private static List<String> names(ListView list) {
        // Read from the adapter, not from the visible rows, so events scrolled off screen count
        // too.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Event) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        // Searches from the window's decor view, so views outside the activity's content view are
        // found too.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
