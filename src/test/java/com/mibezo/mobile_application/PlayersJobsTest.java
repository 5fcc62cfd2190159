/*
 * Drives the player sections of the app through Robolectric against a local HTTP server. It covers
 * the ranking, search, team and player detail, the own profile with its feed, pending plays,
 * following, followers and invited tabs, profile editing, inviting and bet history. Each test
 * signs in as ana and opens a section by tapping the Home menu entry whose text matches a string
 * resource. It then idles the main looper with idleUntil until adapter counts, views or log lines
 * are as expected. The get and post helpers read and change the server directly over HTTP, so the
 * assertions cover both what the screen shows and what the server stored. Several tests stop the
 * server or leave a section while a request is pending, then check the list and dialogs
 * afterwards.
 */
package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import adapters.BusquedaAdapter;
import adapters.ProfileAdapter;

import application.PlayFulBetApplication;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragments.BusquedaFragment;

import model.Bet;
import model.Event;
import model.Team;
import model.User;

/**
 * Issue 12: ranking, search, teams, profiles, following, editing the profile, inviting, bet history
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersJobsTest extends AppTestCase {

    /**
     * Signs in as ana. Her id is 1 in every server path these tests query, such as v2/users/1 and
     * invited_by=1.
     */
    private static HomeActivity ana() {
        return launchLoggedIn("ana@example.com", "ana12345");
    }

    /**
     * The w360dp qualifier gives a narrow screen, so the name-width checks below are made where
     * room is tight.
     */
    @Test
    @Config(qualifiers = "w360dp")
    public void rankingListsThePlayersByPointsAndOpensOne() {
        HomeActivity home = ana();
        AdapterView<?> list = (AdapterView<?>) open(home, R.string.menuRanking).getView().findViewById(R.id.listView);
        // items waits until exactly six rows exist, then reads each row's username from 0 to 5.
        assertEquals("[carla, ana, eva, bruno, dani, fede]", items(list, 0, 6));
        // the buttons leave room for each player's name, in the first row and in the others
        for (int row = 0; row < 2; row++) {
            // The name's text measured with its own paint must fit in the TextView's laid-out
            // width; otherwise the name is cut by the buttons beside it.
            TextView name = (TextView) list.getChildAt(row).findViewById(R.id.name);
            assertTrue(name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
        }
        // at the end of the list the next page is asked for: it is empty, and the list stays as it was
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        ((ListView) list).setSelection(5);
        // The wait ends only once the page 2 request is logged and the latest dialog is closed, so
        // the count below is taken after that empty answer.
        idleUntil("the next page", () -> logged("/v2/users?page=2") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, list.getAdapter().getCount());
        // a row reused for a player whose avatar is still to come drops the avatar of the one before
        View row = list.getAdapter().getView(1, null, (ViewGroup) list);
        // Row 1 is ana in the order asserted above; this row view is kept and reused for row 2.
        ImageView avatar = (ImageView) row.findViewById(R.id.userimg);
        // The avatar loads asynchronously, so the drawable is only non-null after idling.
        idleUntil("ana's avatar", () -> avatar.getDrawable() != null);
        // With Ion's bitmap cache cleared, eva's avatar cannot come from memory and is still
        // pending when the reused row is bound.
        Ion.getDefault(home).getBitmapCache().clear();
        list.getAdapter().getView(2, row, (ViewGroup) list);
        // Binding must clear the old drawable at once; otherwise ana's picture would stay on eva's
        // row until eva's arrives.
        assertNull(avatar.getDrawable());
        // Position 2 is eva; a null view and id 0 are enough to reach the list's item-click
        // listener.
        list.performItemClick(null, 2, 0);
        assertEquals("eva", profileName(next(home, DetalleUsuarioActivity.class)));
    }

    @Test
    public void searchFindsTeamsUsersAndEventsAndOpensEach() {
        HomeActivity home = ana();
        View results = searchResults(home);
        AdapterView<?> list = (AdapterView<?>) results.findViewById(R.id.busquedaList);
        // The teams tab is what searchResults leaves shown, so row 0 is a team. Its detail screen
        // loads the name later, hence the wait.
        list.performItemClick(null, 0, 0);
        TextView team = (TextView) next(home, DetalleEquipoActivity.class).findViewById(R.id.name);
        idleUntil("the team", () -> team.getText().toString().equals("Real Madrid"));

        // Switching to the users tab sends a new search for the same text, which answers with four
        // players.
        results.findViewById(R.id.usuarios).performClick();
        waitForRows(list, 4);
        list.performItemClick(null, 0, 0);
        assertEquals("carla", profileName(next(home, DetalleUsuarioActivity.class)));

        results.findViewById(R.id.eventos).performClick();
        waitForRows(list, 10);
        list.performItemClick(null, 0, 0);
        Intent event = next(home, DetalleEventoAcitivity.class).getIntent();
        // The event detail receives the whole Event as a serializable extra under the key EVENT,
        // so its name can be read from the Intent without waiting for the screen.
        assertEquals("Barcelona - Atlético", ((Event) event.getSerializableExtra("EVENT")).getName());
    }

    @Test
    public void aFailedSearchOfUsersOrEventsShowsNoTeamsInTheirTab() {
        View results = searchResults(ana());
        ListView list = (ListView) results.findViewById(R.id.busquedaList);
        // The server is stopped after the ten teams are shown, so every tab request from here on
        // fails.
        server.stop();
        results.findViewById(R.id.eventos).performClick();
        idleUntil("the failed events search", () -> logged("Error en la llamada v2/search?type=events"));
        // A failed events search empties the list instead of leaving the ten teams under the
        // events tab.
        assertEquals(0, rows(list));
        results.findViewById(R.id.equipos).performClick();
        // With the server down, the teams tab still has its ten rows at once, so the first
        // search's team results are kept.
        assertEquals(10, rows(list));
        results.findViewById(R.id.usuarios).performClick();
        idleUntil("the failed users search", () -> logged("Error en la llamada v2/search?type=users"));
        assertEquals(0, rows(list));
    }

    @Test
    public void theEndOfTheEventsFoundKeepsThemShown() throws Exception {
        View results = searchResults(ana());
        ListView list = (ListView) results.findViewById(R.id.busquedaList);
        results.findViewById(R.id.eventos).performClick();
        // Checking getEvents as well as the row count makes sure the rows are events and not the
        // teams still counted from before.
        idleUntil("the events found", () -> rows(list) > 0 && ((BusquedaAdapter) list.getAdapter()).getEvents() != null);
        // Selecting row 9, the last of ten, reaches the end of the list. After settling, the
        // adapter must still be in event mode with the same ten rows.
        list.setSelection(9);
        settle();
        assertEquals(BusquedaAdapter.TypeAdapter.Type_event, ((BusquedaAdapter) list.getAdapter()).getType());
        assertEquals(10, rows(list));
    }

    @Test
    public void leavingTheSearchWhileEventsLoadCrashesNothing() {
        HomeActivity home = ana();
        View results = searchResults(home);
        results.findViewById(R.id.eventos).performClick();
        // the user goes back to Home before the server answers
        ((ViewGroup) home.findViewById(R.id.homeMenu)).getChildAt(0).performClick();
        // Runs the replacement now, so the fragment is gone before the answer arrives.
        home.getFragmentManager().executePendingTransactions();
        idleUntil("the events found", () -> logged("Response de v2/search?type=events"));
        // The late answer must not leave the latest dialog showing, even though its fragment was
        // removed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTeamShowsItsComingEventsAndOpensOne() {
        // Only the sign-in is needed; the team screen is built directly below.
        ana();
        // Only the id is set, so the screen must load the rest of the team from the server by that
        // id.
        Team realMadrid = new Gson().fromJson("{\"id\": 1}", Team.class);
        DetalleEquipoActivity team = Robolectric.buildActivity(DetalleEquipoActivity.class, new Intent()
                .putExtra(DetalleEquipoActivity.TEAM_EXTRA_BUNDLE, realMadrid)).setup().get();
        AdapterView<?> events = (AdapterView<?>) team.findViewById(R.id.lista);
        idleUntil("the team", () -> events.getAdapter() != null);
        // The follower count comes from that load, formatted with the seguidores suffix.
        assertEquals("1520 seguidores", text(team.getWindow().getDecorView(), R.id.seguidores));
        // the ones still to start, in their order
        assertEquals(2, events.getAdapter().getCount());
        events.performItemClick(null, 1, 0);
        Intent event = shadowOf(team).getNextStartedActivity();
        assertEquals("Atlético - Real Madrid", ((Event) event.getSerializableExtra("EVENT")).getName());
    }

    @Test
    public void myProfileShowsMyFeedPendingPlaysFollowingFollowersAndInvited() {
        HomeActivity home = ana();
        // The section's root view is itself the list. Row 0 is the header and row 1 holds the tab
        // headers, so 2 + 14 means fourteen feed entries.
        AdapterView<?> list = (AdapterView<?>) open(home, R.string.menuPerfil).getView();
        waitForRows(list, 2 + 14);
        assertEquals("ana", profileName(home));
        View header = header(list);
        // The settings entry in the header is visible on one's own profile.
        assertEquals(View.VISIBLE, header.findViewById(R.id.userConfiguration).getVisibility());

        // A fresh view of row 1 is enough to click the pending tab header; that tab has six
        // entries.
        list.getAdapter().getView(1, null, (ViewGroup) list).findViewById(R.id.profilePendienteHeader).performClick();
        waitForRows(list, 2 + 6);
        // Drawing every row again catches a row type that fails to bind for pending plays.
        profileName(home);
        header.findViewById(R.id.userSiguiendoLayout).performClick();
        // The following tab has only the header above its users, so players sit in rows 1 and 2.
        assertEquals("[carla, bruno]", items(list, 1, 3));
        header.findViewById(R.id.userSeguidoresLayout).performClick();
        assertEquals("[bruno, dani]", items(list, 1, 3));
        header.findViewById(R.id.userInvitadosLayout).performClick();
        // The invited tab has the header and a summary row before its users, hence rows 2 to 4.
        assertEquals("[dani, eva]", items(list, 2, 4));
        View invite = list.getAdapter().getView(1, null, (ViewGroup) list);
        // The summary row shows 2 in invitadosNumber and 1000 in invitadosGananciasNumber.
        assertEquals("2 1000", text(invite, R.id.invitadosNumber) + " " + text(invite, R.id.invitadosGananciasNumber));
    }

    @Test
    public void followingAndUnfollowingAnotherPlayerChangesTheServerAndTheButton() throws Exception {
        ana();
        // EXTRA_USER carries the id as a String; user 5 is eva.
        DetalleUsuarioActivity eva = Robolectric.buildActivity(DetalleUsuarioActivity.class, new Intent()
                .putExtra(DetalleUsuarioActivity.EXTRA_USER, "5")).setup().get();
        assertEquals("eva", profileName(eva));
        AdapterView<?> list = (AdapterView<?>) eva.findViewById(R.id.userProfileList);
        // Before any tap, the header button reads the follow label.
        assertEquals(eva.getString(R.string.follow), followText(list));

        header(list).findViewById(R.id.userFollowLayout).performClick();
        idleUntil("following", () -> followText(list).equals(eva.getString(R.string.unfollow)));
        // The server's follower list of user 5 is fetched over HTTP, so the change is checked at
        // its source and not only on the button.
        assertTrue(get("v2/users/5/followers").contains("\"username\":\"ana\""));

        // The same button, tapped again, undoes the follow.
        header(list).findViewById(R.id.userFollowLayout).performClick();
        idleUntil("not following", () -> followText(list).equals(eva.getString(R.string.follow)));
        assertFalse(get("v2/users/5/followers").contains("\"username\":\"ana\""));
    }

    @Test
    public void editingMyProfileSavesAvatarBackgroundAndTimeZoneAndShowsThem() throws Exception {
        HomeActivity home = ana();
        AdapterView<?> list = (AdapterView<?>) open(home, R.string.menuPerfil).getView();
        profileName(home);
        // The settings entry in the header opens EditProfileActivity.
        header(list).findViewById(R.id.userConfiguration).performClick();
        EditProfileActivity edit = next(home, EditProfileActivity.class);
        Spinner timezones = (Spinner) edit.findViewById(R.id.editProfileTimezone);
        idleUntil("the time zones", () -> timezones.getAdapter() != null);
        // The spinner starts on the user's current zone.
        assertEquals("(GMT+01:00) Madrid", timezones.getSelectedItem());
        // Position 4 is stored as Lisbon, as the server check below shows.
        timezones.setSelection(4);
        pickPicture(edit, R.id.editProfileAvatar);
        pickPicture(edit, R.id.editProfileBackground);
        edit.findViewById(R.id.editProfileSave).performClick();
        // Saving ends with the screen finishing and RESULT_OK set.
        idleUntil("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        String me = get("v2/users/1");
        // Only the prefixes avatar-1- and background-1- of the new image paths are checked; the
        // rest of each name is not.
        assertTrue(me, me.contains("\"time_zone\":\"Lisbon\"") && me.contains("/img/avatar-1-") && me.contains("/img/background-1-"));
        ProfileAdapter profile = (ProfileAdapter) list.getAdapter();
        // This reference is kept so the reload can be detected by identity.
        User before = profile.getUser();
        // Handing Home an OK result for EditProfileActivity makes the profile reload, as a real
        // return from that screen would.
        shadowOf(home).receiveResult(new Intent(home, EditProfileActivity.class), Activity.RESULT_OK, null);
        idleUntil("the new profile", () -> profile.getUser() != before);
        profileName(home);
        assertTrue(profile.getUser().getAvatar().contains("/img/avatar-1-") && profile.getUser().getProfile_background().contains("/img/background-1-"));
        // The signed-in user held by the application gets the new zone too.
        assertEquals("Lisbon", PlayFulBetApplication.getCurrentUser().getTime_zone());
    }

    @Test
    public void invitingSharesRequestsOnFacebookAndCopiesTheLink() {
        HomeActivity home = ana();
        View invite = open(home, R.string.menuInvitar).getView();
        // without WhatsApp, its page in the store
        invite.findViewById(R.id.whatsapbutton).performClick();
        assertEquals("market://details?id=com.whatsapp", shadowOf(home).getNextStartedActivity().getDataString());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // A package named com.whatsapp in the shadow package manager is enough for the app to
        // treat WhatsApp as installed.
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        invite.findViewById(R.id.whatsapbutton).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        // The share uses ACTION_SEND aimed at WhatsApp's contact picker component.
        assertEquals(Intent.ACTION_SEND + " com.whatsapp.ContactPicker", share.getAction() + " " + share.getComponent().getClassName());
        // The text ends with a newline followed by the referral link, with invited_by set to ana's
        // id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://apuestas.example/?invited_by=1"));

        // nobody signed in to Facebook: the message says why
        invite.findViewById(R.id.facebookbutton).performClick();
        // The Facebook check may finish after the click, so the test waits for an alert with
        // exactly this message.
        idleUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("Facebook no disponible"));

        invite.findViewById(R.id.linkreferidovalue).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the link copies it as plain text and shows a toast.
        assertEquals("http://apuestas.example/?invited_by=1", clipboard.getText().toString());
        assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void betHistoryShowsWonLostAndPendingBets() {
        HomeActivity home = ana();
        View history = open(home, R.string.apuestas).getView();
        AdapterView<?> bets = (AdapterView<?>) history.findViewById(R.id.listView);
        // All six bets show before any state is chosen.
        waitForRows(bets, 6);
        // the Apuestas button leaves room for her name
        TextView name = (TextView) history.findViewById(R.id.name);
        assertTrue(name.getWidth() >= name.getPaint().measureText("ana"));
        // Each state button asks for that state's bets; items reads each Bet's state.
        history.findViewById(R.id.ganadas).performClick();
        assertEquals("[ganada, ganada]", items(bets, 0, 2));
        history.findViewById(R.id.perdidas).performClick();
        assertEquals("[perdida]", items(bets, 0, 1));
        history.findViewById(R.id.pendientes).performClick();
        assertEquals("[pendiente, pendiente, pendiente]", items(bets, 0, 3));
        // the chosen state again shows them all
        history.findViewById(R.id.pendientes).performClick();
        waitForRows(bets, 6);
    }

    @Test
    public void followingSomeoneFromMyFollowersReloadsTheList() throws Exception {
        HomeActivity home = ana();
        AdapterView<?> list = (AdapterView<?>) open(home, R.string.menuPerfil).getView();
        profileName(home);
        header(list).findViewById(R.id.userSeguidoresLayout).performClick();
        assertEquals("[bruno, dani]", items(list, 1, 3));
        // Row 2 is dani, the second follower after the header. His follow button is not selected,
        // since ana does not follow him yet.
        View dani = list.getAdapter().getView(2, null, (ViewGroup) list).findViewById(R.id.userFollowButton);
        assertFalse(dani.isSelected());
        dani.performClick();
        // After the follow, the list reloads to the header plus two followers, with dani now
        // marked as followed.
        idleUntil("dani followed", () -> list.getAdapter().getCount() == 3 && ((User) list.getAdapter().getItem(2)).isFollowing());
        // The server's followeds list for ana now includes dani.
        assertTrue(get("v2/users/1/followeds").contains("\"username\":\"dani\""));
    }

    @Test
    public void aCancelledPictureIsNotSentAndOnlyTheTimeZoneChanges() throws Exception {
        ana();
        // Built with no Intent extras, so it edits the signed-in user.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        Spinner timezones = (Spinner) edit.findViewById(R.id.editProfileTimezone);
        idleUntil("the time zones", () -> timezones.getAdapter() != null);
        // Position 1 is stored as London.
        timezones.setSelection(1);
        edit.findViewById(R.id.editProfileAvatar).performClick();
        // A cancelled pick returns no data, so no new image may be sent on save.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.editProfileSave).performClick();
        idleUntil("saved", edit::isFinishing);
        String me = get("v2/users/1");
        // Both images keep their stored paths, and only the zone changes.
        assertTrue(me, me.contains("\"time_zone\":\"London\"") && me.contains("/img/ana.png") && me.contains("/img/bg-ana.png"));
    }

    @Test
    public void betHistoryLoadsAgainInANewViewAndKeepsToTheLastStateTapped() {
        HomeActivity home = ana();
        Fragment history = open(home, R.string.apuestas);
        waitForRows((AdapterView<?>) history.getView().findViewById(R.id.listView), 6);
        // the section's view made anew, as a return from the back stack does, shows all the bets again
        home.getFragmentManager().beginTransaction().detach(history).commit();
        home.getFragmentManager().executePendingTransactions();
        home.getFragmentManager().beginTransaction().attach(history).commit();
        home.getFragmentManager().executePendingTransactions();
        AdapterView<?> bets = (AdapterView<?>) history.getView().findViewById(R.id.listView);
        waitForRows(bets, 6);

        // two states tapped in a row: the first one's answer is not shown under the second
        history.getView().findViewById(R.id.ganadas).performClick();
        history.getView().findViewById(R.id.perdidas).performClick();
        // Four page 1 answers are expected: the first load, the load after re-attaching, and one
        // for each of the two taps.
        idleUntil("both answers", () -> logs("Response de v2/users/1/bets?page=1:") == 4);
        // Whichever answer comes last, only the lost bet is shown, so the ganadas answer does not
        // land under perdidas.
        assertEquals("[perdida]", items(bets, 0, bets.getAdapter().getCount()));
    }

    @Test
    public void leavingASectionBeforeItsAnswerComesCrashesNothing() {
        HomeActivity home = ana();
        // my profile left while its followers are on their way, and bet history left before its profile comes
        AdapterView<?> profile = (AdapterView<?>) open(home, R.string.menuPerfil).getView();
        profileName(home);
        // The followers request is sent, and the section is left at once.
        header(profile).findViewById(R.id.userSeguidoresLayout).performClick();
        // Bet history is left for the ranking before its profile request answers.
        tapMenu(home, R.string.apuestas);
        tapMenu(home, R.string.menuRanking);
        home.getFragmentManager().executePendingTransactions();
        // The ranking fragment now in the container shows its six players.
        waitForRows((AdapterView<?>) shown(home).getView().findViewById(R.id.listView), 6);
        // Every profile request for user 1 must have its response logged, so all the late answers
        // have reached fragments that were already left.
        idleUntil("their answers", () -> logged("Response de v2/users/1/followers")
                && logs("Response de v2/users/1:") == logs("/v2/users/1?locale"));

        // a ranking that cannot reach the server, asked again and left before the answer
        server.stop();
        tapMenu(home, R.string.menuRanking);
        // The wait ends when the progress dialog has been replaced by the error alert.
        idleUntil("the connection error", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The positive button asks for the ranking again, still with no server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tapMenu(home, R.string.menuInvitar);
        // Two failures for page 1 are logged: the first request and the retry made after leaving
        // for the invite section.
        idleUntil("the second failure", () -> logs("Error en la llamada v2/users?page=1") == 2);
    }

    @Test
    public void rankingTabsBackToPlaysShowEachPlayerOnce() {
        HomeActivity home = ana();
        View ranking = open(home, R.string.menuRanking).getView();
        AdapterView<?> list = (AdapterView<?>) ranking.findViewById(R.id.listView);
        waitForRows(list, 6);
        ranking.findViewById(R.id.perdidas).performClick();
        ranking.findViewById(R.id.ganadas).performClick();
        // Tapping perdidas and then ganadas reloads the ranking; the wait ends at the second page
        // 1 answer.
        idleUntil("the plays again", () -> logs("Response de v2/users?page=1:") == 2);
        // Each player appears once, so the reloaded page replaces the rows instead of being added
        // to them.
        assertEquals("[carla, ana, eva, bruno, dani, fede]", items(list, 0, list.getAdapter().getCount()));
    }

    @Test
    public void unfollowingSomeoneOnTheSecondPageReloadsTheListFromItsStart() throws Exception {
        // ana follows 26 players: a page of 25 and one more
        for (int i = 0; i < 24; i++) {
            // A URL-encoded form creates each user; the new id is read from the JSON answer.
            String id = new JSONObject(post("v2/users", "user%5Busername%5D=p" + i + "&user%5Bemail%5D=p" + i
                    + "%40example.com&user%5Bpassword%5D=x&user%5Bpassword_confirmation%5D=x")).getString("id");
            // Makes ana (user 1) follow the new user.
            post("v2/users/1/followeds", "followed_user_id=" + id);
        }
        HomeActivity home = ana();
        AdapterView<?> list = (AdapterView<?>) open(home, R.string.menuPerfil).getView();
        profileName(home);
        header(list).findViewById(R.id.userSiguiendoLayout).performClick();
        // The first page holds 25 players below the header.
        waitForRows(list, 1 + 25);
        ((ListView) list).setSelection(25);
        waitForRows(list, 1 + 26);
        // Counts the followeds answers so far, so the reload below can be told apart from them.
        long pages = logs("Response de v2/users/1/followeds?");
        // Row 1 is the first followed player; its button unfollows.
        list.getAdapter().getView(1, null, (ViewGroup) list).findViewById(R.id.userFollowButton).performClick();
        idleUntil("the list again", () -> logs("Response de v2/users/1/followeds?") > pages);
        // The reload starts from page 1: the header plus 25 of the 25 still followed, and no
        // second page kept.
        assertEquals(1 + 25, list.getAdapter().getCount());
    }

    // ----- helpers

    private static Fragment open(HomeActivity home, int title) {
        // Clicks a menu entry by its text, then waits until the container holds a fragment whose
        // view exists.
        tapMenu(home, title);
        idleUntil("the section", () -> shown(home) != null && shown(home).getView() != null);
        return shown(home);
    }

    private static void tapMenu(HomeActivity home, int title) {
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.homeMenu);
        // Compares each child's visible text with the string resource. Every match is clicked, and
        // no match clicks nothing.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (home.getString(title).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    private static Fragment shown(HomeActivity home) {
        // The section shown is whichever fragment sits in homeContainer.
        return home.getFragmentManager().findFragmentById(R.id.homeContainer);
    }

    // the search for "a": its teams shown
    private static View searchResults(HomeActivity home) {
        TextView search = (TextView) home.findViewById(R.id.homeSearch);
        // A one-letter query; the expected result counts below depend on it.
        search.setText("a");
        // The search runs on the IME search action, not on each typed character.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("the results", () -> shown(home) instanceof BusquedaFragment);
        View results = shown(home).getView();
        // The teams tab is filled first, with ten rows.
        waitForRows((AdapterView<?>) results.findViewById(R.id.busquedaList), 10);
        return results;
    }

    private static int rows(AdapterView<?> list) {
        // Gives 0 while the list has no adapter yet.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void waitForRows(AdapterView<?> list, int rows) {
        // Waits for an exact count, so a list that grows past the number keeps waiting until
        // idleUntil gives up.
        idleUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    // every row drawn (the activity icons are looked up by name), and the player's name in the header
    private static String profileName(Activity screen) {
        // Waits until the adapter has a user, then builds every row from 1 so that a row which
        // cannot bind fails here.
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.userProfileList);
        idleUntil("the profile", () -> ((ProfileAdapter) list.getAdapter()).getUser() != null);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, null, (ViewGroup) list);
        }
        // The header is built fresh and its name TextView read.
        return text(header(list), R.id.name);
    }

    private static View header(AdapterView<?> list) {
        // Each call builds a new header view, so clicks on it use the listeners bound at that
        // moment.
        return list.getAdapter().getView(0, null, (ViewGroup) list);
    }

    private static String followText(AdapterView<?> list) {
        return text(header(list), R.id.userFollowText);
    }

    /**
     * Waits for rows items in total, then reads positions first to rows - 1.
     */
    private static String items(AdapterView<?> list, int first, int rows) {
        waitForRows(list, rows);
        ArrayList<String> items = new ArrayList<>();
        for (int i = first; i < rows; i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are neither a User nor a Bet make the cast throw ClassCastException.
            items.add(item instanceof User ? ((User) item).getUsername() : ((Bet) item).getState());
        }
        return items.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the picture button, checks that it asks with ACTION_PICK, then answers with a small
     * PNG.
     */
    private static void pickPicture(Activity screen, int view) throws Exception {
        screen.findViewById(view).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The view id goes into the URI, so the avatar and background pictures get different URIs.
        Uri picture = Uri.parse("content://media/external/images/media/" + view);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG is the picture's whole content.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers the bytes with the shadow content resolver, so the app can open the URI.
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Answers the same pick Intent with RESULT_OK and the picture's URI as data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        // setDoOutput makes the request a POST; the form is written as given, already URL-encoded.
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = post.getInputStream()) {
            // With \A as delimiter, Scanner returns the whole body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private String get(String path) throws Exception {
        // Reads the whole body of a GET as one string.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
