/*
 * Exercises the porras and quinielas sections through Robolectric against a local HTTP server. It
 * covers their lists by state with paging, the detail screens, playing one, and the results shown
 * for finished ones. A list is opened by clicking a Home menu child by position, and an item by
 * clicking its row and waiting for the detail's rivales text. Assertions are then made on views,
 * backgrounds and dialogs, and on server state read back over HTTP, such as a user's points or a
 * stored draw. Some tests remove a stored draw by reflection or stop the server, to check paging
 * limits and failures.
 */
package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import application.PlayFulBetApplication;

/**
 * Jobs 9 and 10: porras and quinielas, their lists, detail and playing, against the server stand-in. The server's
 * dates are read in the device's zone (the "Z" is dropped), so only plays days away from now are checked by date.
 */
@RunWith(RobolectricTestRunner.class)
public class PorrasQuinielasJobsTest extends AppTestCase {

    /**
     * Child positions in the homeMenu layout; openList clicks by position, not by text.
     */
    private static final int MENU_PORRAS = 1, MENU_QUINIELAS = 2;

    @Test
    public void porrasListsAvailableStartedAndFinishedWithPaging() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        ListView list = openList(home, MENU_PORRAS);
        // 16 available: a full page of 15, and the rest when the end of the list is reached
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Real Madrid - Barcelona", names(list).get(0));
        list.setSelection(14);
        // Selecting row 14, the last loaded, asks for page 2 with the 16th.
        idleUntil("page 2", () -> list.getAdapter().getCount() == 16);
        assertEquals("Barcelona - Real Madrid", names(list).get(15));

        // The state buttons are looked up on Home, where the section's view is shown.
        home.findViewById(R.id.empezadas).performClick();
        idleUntil("the started porras", () -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Bayern - Juventus"), names(list));

        home.findViewById(R.id.finalizadas).performClick();
        idleUntil("the finished porras", () -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Juventus - Real Madrid", "Barcelona - Atlético"), names(list));
        // norsults stays hidden while the list has rows.
        assertEquals(View.GONE, home.findViewById(R.id.norsults).getVisibility());
    }

    @Test
    public void playingAPorraStoresTheScoreAndTakesTheFee() throws Exception {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        DetallePorraActivity detail = openItem(home, openList(home, MENU_PORRAS), 0, DetallePorraActivity.class);
        assertEquals("Real Madrid - Barcelona", text(detail, R.id.rivales));
        // Ana has enough coins, so the coins banner is hidden and the stats are shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.porraStatsLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.infoCoins).getVisibility());

        // pickScore uses the goal count as the picker's item index.
        pickScore(detail, R.id.porraJugadaTeam1Layout, 2);
        pickScore(detail, R.id.porraJugadaTeam2Layout, 1);
        detail.findViewById(R.id.porraJugadaPlayButton).performClick();
        // Once the play is stored, the play button is hidden.
        idleUntil("the porra played", () -> detail.findViewById(R.id.porraJugadaPlayButton).getVisibility() == View.GONE);

        assertEquals("2", text(detail, R.id.porraJugadaTeam1Result));
        assertEquals("1", text(detail, R.id.porraJugadaTeam2Result));
        // The action bar shows the coins formatted by formatPoints, followed by a space.
        assertTrue(text(detail, R.id.actionBarUserCoins).startsWith(PlayFulBetApplication.formatPoints(4600L) + " "));
        // The server also holds 4600 for ana after the fee.
        assertEquals(4600, points(1));
        // The draw fetched with ana's token holds her inscription with 2 for the first team.
        JSONObject draw = new JSONObject(get("v2/draws/1?auth_token=" + token()));
        assertEquals(2, draw.getJSONObject("draw_inscription").getInt("score_team_1"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void aSecondPlayOfTheSamePorraIsRefusedWithTheServersMessage() throws Exception {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // Two screens on the same porra: the second is built from the first's Intent before either
        // is played, so it still offers the play button.
        DetallePorraActivity first = openItem(home, openList(home, MENU_PORRAS), 2, DetallePorraActivity.class);
        DetallePorraActivity stale = Robolectric.buildActivity(DetallePorraActivity.class, first.getIntent()).setup().get();
        idleUntil("the second screen", () -> !text(stale, R.id.rivales).isEmpty());

        first.findViewById(R.id.porraJugadaPlayButton).performClick();
        idleUntil("the first play", () -> first.findViewById(R.id.porraJugadaPlayButton).getVisibility() == View.GONE);
        stale.findViewById(R.id.porraJugadaPlayButton).performClick();
        // The wait ends when the progress dialog has been replaced by the error alert.
        idleUntil("the refusal", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        // The server's refusal text is shown as it comes.
        assertEquals("Ya has jugado esta porra", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Points stay at 4600, the same as after a single play, on the server and in the session,
        // so the refused play charged nothing.
        assertEquals(4600, points(1));
        assertEquals(4600, PlayFulBetApplication.getCurrentUser().getSession().getPoints());
    }

    @Test
    public void withoutEnoughCoinsAPorraCannotBePlayedAndTheBannerLeadsToGanaCoins() {
        // Bruno has too few coins for this porra.
        HomeActivity home = launchLoggedIn("bruno@example.com", "bruno123");
        DetallePorraActivity detail = openItem(home, openList(home, MENU_PORRAS), 1, DetallePorraActivity.class);
        assertEquals("Atlético - Sevilla", text(detail, R.id.rivales));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.infoCoins).getVisibility());
        // The play button is dimmed to exactly half alpha.
        assertEquals(0.5f, detail.findViewById(R.id.porraJugadaPlayButton).getAlpha(), 0f);
        detail.findViewById(R.id.porraJugadaTeam1Layout).performClick();
        // Tapping a score opens no picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        detail.findViewById(R.id.infoCoins).performClick();
        // next fails unless GanaCoinsActivity was started.
        next(detail, GanaCoinsActivity.class);
    }

    @Test
    public void aFinishedPorraShowsItsResultAndTheFriendsPicks() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        ListView list = openList(home, MENU_PORRAS);
        home.findViewById(R.id.finalizadas).performClick();
        // Waits for both finished porras before opening the second one.
        idleUntil("the finished porras", () -> list.getAdapter().getCount() == 2);
        DetallePorraActivity detail = openItem(home, list, 1, DetallePorraActivity.class);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.detallePorraResultadoFinalLayout).getVisibility());
        // The final score is 2 - 1.
        assertEquals("2", text(detail, R.id.porraResultadoFinalTeam1Result));
        assertEquals("1", text(detail, R.id.porraResultadoFinalTeam2Result));
        // a pot of 3 x 400 shared by ana and carla, who guessed 2 - 1
        assertTrue(text(detail, R.id.detallePorraResultadoFinalGananciasCoins).startsWith(PlayFulBetApplication.formatPoints(600L) + " "));
        // Ana's own pick is shown as well, with 2 for the first team.
        assertEquals("2", text(detail, R.id.porraJugadaTeam1Result));

        ViewGroup friends = (ViewGroup) detail.findViewById(R.id.detallePorraJugadasAmigosLayout);
        assertEquals(2, friends.getChildCount());
        for (int i = 0; i < friends.getChildCount(); i++) {
            View cell = friends.getChildAt(i);
            String pick = text(cell, R.id.porraJugadaAmigoResult);
            // carla's 2 - 1 matches the result and gets ganacoins_shape; the other friend's 0 - 0
            // gets apuesta_background_shape_selected.
            assertEquals(text(cell, R.id.porraJugadaAmigoName).equals("carla") ? "2 - 1" : "0 - 0", pick);
            assertEquals(pick.equals("2 - 1") ? R.drawable.ganacoins_shape : R.drawable.apuesta_background_shape_selected,
                    background(cell.findViewById(R.id.porraJugadaAmigoResultLayout)));
        }
    }

    @Test
    public void quinielasListsAndPlayingAPickForEachMatch() throws Exception {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        ListView list = openList(home, MENU_QUINIELAS);
        assertEquals(List.of("Jornada 12 - La Liga", "Jornada 13 - La Liga"), names(list));
        home.findViewById(R.id.empezadas).performClick();
        idleUntil("the started quinielas", () -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Champions - Cuartos"), names(list));
        home.findViewById(R.id.finalizadas).performClick();
        idleUntil("the finished quinielas", () -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Jornada 11 - La Liga"), names(list));
        // Returns to the available ones before opening the first.
        home.findViewById(R.id.disponibles).performClick();
        idleUntil("the available quinielas", () -> list.getAdapter().getCount() > 0);

        DetalleQuinielaActivity detail = openItem(home, list, 0, DetalleQuinielaActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.quinielaPremiosLayout).getVisibility());
        ViewGroup matches = (ViewGroup) detail.findViewById(R.id.detalleQuinielaPartidosLayout);
        assertEquals(3, matches.getChildCount());
        // options[i] is the i-th choice button inside a match cell.
        int[] options = {R.id.quinielaPartidoOptionsLocal, R.id.quinielaPartidoOptionsEmpate, R.id.quinielaPartidoOptionsVisitante};
        // Match 0 gets option 0 and match 1 gets option 1.
        matches.getChildAt(0).findViewById(options[0]).performClick();
        matches.getChildAt(1).findViewById(options[1]).performClick();
        // a match without a pick: nothing is sent
        detail.findViewById(R.id.quinielaPlayButton).performClick();
        // With one match still unpicked, no dialog opens, so no request is sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        matches.getChildAt(2).findViewById(options[2]).performClick();
        detail.findViewById(R.id.quinielaPlayButton).performClick();
        idleUntil("the quiniela played", () -> detail.findViewById(R.id.quinielaApuestaLayout).getVisibility() == View.GONE);
        // The server holds 4800 for ana after the fee.
        assertEquals(4800, points(1));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        ViewGroup pending = (ViewGroup) detail.findViewById(R.id.quinielaEventosPendientesPartidosLayout);
        // Each match was given the option at its own position, so option i is checked in row i.
        assertEquals(3, pending.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(R.drawable.quiniela_option_checked, background(pending.getChildAt(i).findViewById(options[i])));
        }
    }

    @Test
    public void aFinishedQuinielaShowsTheRightsAndWrongsOfThePicks() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        ListView list = openList(home, MENU_QUINIELAS);
        home.findViewById(R.id.finalizadas).performClick();
        idleUntil("the finished quinielas", () -> list.getAdapter().getCount() == 1);
        DetalleQuinielaActivity detail = openItem(home, list, 0, DetalleQuinielaActivity.class);

        // ana picked 1, 2, 1 where the results were 1, 2, X: two right, one wrong, the second prize
        assertEquals("2", text(detail, R.id.quinielaAciertosText));
        assertEquals("1", text(detail, R.id.quinielaFallosText));
        assertTrue(text(detail, R.id.quinielaGananciasText).endsWith(" 800 Coins"));
        ViewGroup played = (ViewGroup) detail.findViewById(R.id.quinielaEventosJugadosPartidosLayout);
        assertEquals(3, played.getChildCount());
        // The right matches get ganacoins_shape and the wrong third one gets
        // porra_team_looser_shape.
        int[] expected = {R.drawable.ganacoins_shape, R.drawable.ganacoins_shape, R.drawable.porra_team_looser_shape};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], background(played.getChildAt(i).findViewById(R.id.cell_partido_quiniela_layout)));
        }
        View third = played.getChildAt(2);
        // In the third match, ana's pick is shown checked and the real result as the winner.
        assertEquals(R.drawable.quiniela_option_checked, background(third.findViewById(R.id.quinielaPartidoOptionsLocal)));
        assertEquals(R.drawable.quiniela_option_winner, background(third.findViewById(R.id.quinielaPartidoOptionsEmpate)));
        // the friend who played it: bruno, all right
        ViewGroup friends = (ViewGroup) detail.findViewById(R.id.quinielaAmigosLayout);
        assertEquals(1, friends.getChildCount());
        assertEquals("bruno", text(friends.getChildAt(0), R.id.quinielaAmigoName));
        assertEquals("3", text(friends.getChildAt(0), R.id.quinielaAmigoAciertosText));
        assertEquals("0", text(friends.getChildAt(0), R.id.quinielaAmigoFallosText));
    }

    @Test
    public void aFullLastPageOfPorrasAsksOnceForMore() throws Exception {
        // 15 porras to play: one full page, and nothing after it
        ((List<?>) field(field(server, "store"), "draws")).remove(18);
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        ListView list = openList(home, MENU_PORRAS);
        list.setSelection(14);
        // The page 2 answer is logged with the token masked.
        idleUntil("page 2", () -> logged("Response de /v2/draws?auth_token=***&page=2:"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second more gives any further request time to start; none for page 3 may appear.
        assertFalse(logged("&page=3"));
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void aNextPageOfPorrasThatFailsKeepsTheLoadedOnes() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        ListView list = openList(home, MENU_PORRAS);
        // Stopping the server after page 1 makes the next page fail.
        server.stop();
        list.setSelection(14);
        idleUntil("the failed page", () -> logged("Error en la llamada /v2/draws?auth_token=***&page=2"));
        // The 15 loaded porras stay, and norsults stays hidden.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.norsults).getVisibility());
    }

    @Test
    public void leavingPorrasOrQuinielasBeforeTheirAnswerCrashesNothing() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        // Home's ten events are waited for first, so their load does not fail when the server is
        // stopped.
        idleUntil("Home's events", () -> ((ListView) home.findViewById(R.id.listView)).getCount() == 10);
        server.stop();
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.homeMenu);
        // Porras, quinielas and porras again in quick succession, with the server down.
        menu.getChildAt(MENU_PORRAS).performClick();
        menu.getChildAt(MENU_QUINIELAS).performClick();
        menu.getChildAt(MENU_PORRAS).performClick();
        // The wait ends when two draws failures and one tournaments failure are logged, each
        // request failing after its section was left.
        idleUntil("their failures", () -> logs("Error en la llamada /v2/draws") == 2 && logs("Error en la llamada /v2/tournaments") == 1);
    }

    // ----- helpers

    private static ListView openList(HomeActivity home, int menuItem) {
        ((LinearLayout) home.findViewById(R.id.homeMenu)).getChildAt(menuItem).performClick();
        // Waits for the porrasQuinielasTitle view and a list with rows, so a section with no items
        // never satisfies it.
        idleUntil("the list", () -> home.findViewById(R.id.porrasQuinielasTitle) != null
                && ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        return (ListView) home.findViewById(R.id.listView);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row's view and reads its rivales text.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.rivales));
        }
        return names;
    }

    private static <T extends Activity> T openItem(HomeActivity home, ListView list, int position, Class<T> screen) {
        // The shadow's performItemClick calls the list's item-click listener for that position.
        shadowOf(list).performItemClick(position);
        T detail = next(home, screen);
        // Detail fields fill in after the load, so the rivales text is waited for.
        idleUntil("the detail", () -> !text(detail, R.id.rivales).isEmpty());
        return detail;
    }

    private static void pickScore(Activity detail, int team, int goals) {
        detail.findViewById(team).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the item at index goals in the picker dialog.
        shadowOf(picker).clickOnItem(goals);
        // Clears the latest dialog, so the next pickScore finds its own picker.
        ShadowAlertDialog.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // The resource id the background drawable was created from; a background not made from a
        // resource fails the comparison.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String token() {
        // Auth token of the signed-in session, used to query the server as that user.
        return PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();
    }

    private long points(int userId) throws Exception {
        // The user's points as stored on the server.
        return new JSONObject(get("v2/users/" + userId)).getLong("points");
    }

    private static Object field(Object owner, String name) throws Exception {
        // Reads a declared field of the object's own class, private or not; inherited fields are
        // not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openStream()) {
            // Reads the whole body of a GET as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
