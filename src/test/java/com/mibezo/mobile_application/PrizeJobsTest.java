/*
 * Robolectric tests of the prizes section: they log a seeded account in, open the fourth home menu
 * entry, read the prize grid, open a prize's detail screen and fill or check its order form. A
 * placed order is only seen through the fake `server`, whose recorded prize orders arrive as
 * form-field maps. The private helpers share one order of steps: `openPrizes`, then `openPrize`,
 * then `type` or `pickBirthDate`, then a click on the order button.
 */
package com.mibezo.mobile_application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import application.PlayFulBetApplication;

import model.JugadaPendiente;
import model.PlayFullBetError;

import webservices.WebService;

@RunWith(RobolectricTestRunner.class)
public class PrizeJobsTest extends AppTestCase {

    // fede (seed) has 10000 coins and nothing in play; ana has 5000 coins and bets, porras and quinielas pending
    @Test
    public void listsThePrizesFromTheServer() {
        // The account logged in here has 5000 coins, which sets which cells offer the order button
        // below.
        GridView grid = openPrizes(launchLoggedIn("ana@example.com", "ana12345"));
        assertEquals(3, grid.getAdapter().getCount());
        // A null convert view makes the adapter inflate a fresh cell, so its content can be read
        // before the grid has laid anything out.
        View shirt = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camiseta oficial", text(shirt, R.id.cellPremioTitle));
        // The price is built with the app's own `formatPoints`, so a change in the number format
        // does not break this check.
        assertEquals(PlayFulBetApplication.formatPoints(3000L) + " coins", text(shirt, R.id.cellPremioPrice));
        // "Pídelo" only on the prizes her coins reach
        assertEquals(View.VISIBLE, shirt.findViewById(R.id.premioPideloLayout).getVisibility());
        View headphones = grid.getAdapter().getView(2, null, grid);
        assertEquals("Auriculares inalámbricos", text(headphones, R.id.cellPremioTitle));
        // Position 2 is the 25000-coin prize that the coins test below opens too, well above this
        // account's 5000 coins.
        assertEquals(View.GONE, headphones.findViewById(R.id.premioPideloLayout).getVisibility());
        // the card's cell, with no "Pídelo", ends the first row: the next row starts below the shirt's "Pídelo"
        idleUntil("the second row", () -> grid.getChildCount() == 3);
        // The third child opens the second row, so its top must be at or below the first cell's
        // bottom; a row sized to the shorter cell without the button would make them overlap.
        assertTrue(grid.getChildAt(2).getTop() >= grid.getChildAt(0).getBottom());
    }

    @Test
    public void showsAndOrdersAPrizePaidByPayPal() {
        HomeActivity home = launchLoggedIn("fede@example.com", "fede1234");
        // Position 1 holds the prize whose variant is paid to an account instead of being shipped;
        // it is prize 2, variant 21 in the order below.
        DetallePremioActivity detail = openPrize(home, openPrizes(home), 1);
        assertEquals("Tarjeta regalo 10 €", text(detail.getWindow().getDecorView(), R.id.detallePremioTitle));

        detail.findViewById(R.id.detallePremioDescrioptionButton).performClick();
        // The latest dialog can be another one, such as a loading dialog, so the wait also
        // requires the description view inside it.
        idleUntil("the description", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.premioDialogDescription) != null);
        Dialog description = ShadowDialog.getLatestDialog();
        assertTrue(description.isShowing());
        assertEquals("10 € en tu cuenta de PayPal.", text(description.getWindow().getDecorView(),
                R.id.premioDialogDescription).trim());

        // its variant is paid by PayPal: no shipping fields, the NIF and birth date stay
        assertEquals(View.VISIBLE, detail.findViewById(R.id.premioFormularioLayout).getVisibility());
        // The coins-in-play notice stays hidden because this account has nothing pending.
        assertEquals(View.GONE, detail.findViewById(R.id.premioCoinsInPlayLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detallePremioNombre).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detallePremioDireccion).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detallePremioNIF).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detallePremioFecha).getVisibility());

        // the hidden fields are not asked for: the NIF and birth date order it
        type(detail, R.id.detallePremioNIF, "12345678Z");
        // The month is zero-based as in the date picker, so 4 stands for May.
        pickBirthDate(detail, 1990, 4, 17);
        detail.findViewById(R.id.detallePremioPedirButton).performClick();
        // The order is sent asynchronously, so the test waits until the fake server has recorded
        // one.
        idleUntil("the order", () -> !server.getPrizeOrders().isEmpty());
        Map<String, String> order = server.getPrizeOrders().get(0);
        assertEquals("2", order.get("prize_id"));
        assertEquals("21", order.get("prize_order[prize_variant_id]"));
        assertEquals("12345678Z", order.get("prize_order[id_card]"));
    }

    @Test
    public void ordersAPrizeWithTheForm() {
        HomeActivity home = launchLoggedIn("fede@example.com", "fede1234");
        // Position 0 is the shirt, prize 1 with variant 11, whose variant asks for every shipping
        // field.
        DetallePremioActivity detail = openPrize(home, openPrizes(home), 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detallePremioNombre).getVisibility());
        type(detail, R.id.detallePremioNombre, "Federico");
        type(detail, R.id.detallePremioApellidos, "García López");
        type(detail, R.id.detallePremioDireccion, "Calle Mayor 1, 2º");
        type(detail, R.id.detallePremioPais, "España");
        type(detail, R.id.detallePremioProvincia, "Madrid");
        type(detail, R.id.detallePremioCiudad, "Alcalá de Henares");
        type(detail, R.id.detallePremioPostalCode, "28801");
        type(detail, R.id.detallePremioEmail, "fede@example.com");
        type(detail, R.id.detallePremioNIF, "12345678Z");
        type(detail, R.id.detallePremioTelefono, "600111222");
        // The ampersand checks that the comment is encoded and arrives whole instead of being cut
        // into another form field.
        type(detail, R.id.detallePremioComentarios, "Talla M & color azul");
        pickBirthDate(detail, 1990, 4, 17);
        // The picker's zero-based month 4 is shown as 05.
        assertEquals("17/05/1990", ((TextView) detail.findViewById(R.id.detallePremioFecha)).getText().toString());

        detail.findViewById(R.id.detallePremioPedirButton).performClick();
        idleUntil("the order", () -> !server.getPrizeOrders().isEmpty());
        Map<String, String> order = server.getPrizeOrders().get(0);
        // 6 is the id that the fake server gives the logged-in account.
        assertEquals("6", order.get("user_id"));
        assertEquals("1", order.get("prize_id"));
        assertEquals("11", order.get("prize_order[prize_variant_id]"));
        assertEquals("Federico", order.get("prize_order[shipping_name]"));
        assertEquals("García López", order.get("prize_order[shipping_last_name]"));
        assertEquals("Calle Mayor 1, 2º", order.get("prize_order[shipping_address]"));
        assertEquals("España", order.get("prize_order[shipping_country]"));
        assertEquals("Madrid", order.get("prize_order[shipping_province]"));
        assertEquals("Alcalá de Henares", order.get("prize_order[shipping_town]"));
        assertEquals("28801", order.get("prize_order[shipping_zip]"));
        assertEquals("fede@example.com", order.get("prize_order[shipping_email]"));
        assertEquals("12345678Z", order.get("prize_order[id_card]"));
        assertEquals("600111222", order.get("prize_order[shipping_phone]"));
        // The birth date goes as three separate fields: day 17 here, month 5 (the picker's 4 plus
        // one) next, and year 1990 last.
        assertEquals("17", order.get("prize_order[birth_date(3i)]"));
        assertEquals("5", order.get("prize_order[birth_date(2i)]"));
        assertEquals("1990", order.get("prize_order[birth_date(1i)]"));
        assertEquals("Talla M & color azul", order.get("prize_order[comments]"));
        // Exactly one order: a single click must send a single request.
        assertEquals(1, server.getPrizeOrders().size());
    }

    @Test
    public void eachFieldOfTheFormIsCheckedInTurn() {
        HomeActivity home = launchLoggedIn("fede@example.com", "fede1234");
        DetallePremioActivity detail = openPrize(home, openPrizes(home), 0);
        // Each row holds a field id, a value the form rejects, a value it accepts and the expected
        // error text; the rows follow the order in which the form checks its fields, so every
        // earlier field is already valid when a row is tried. A blank name of one space must count
        // as empty, an email without "@" and a NIF with a letter the check rejects must fail too.
        Object[][] fields = {
                {R.id.detallePremioNombre, " ", "Federico", R.string.detallePremioErrorName},
                {R.id.detallePremioApellidos, "", "García", R.string.detallePremioErrorSurname},
                {R.id.detallePremioDireccion, "", "Calle Mayor 1", R.string.detallePremioErrorAddress},
                {R.id.detallePremioPais, "", "España", R.string.detallePremioErrorCountry},
                {R.id.detallePremioProvincia, "", "Madrid", R.string.detallePremioErrorState},
                {R.id.detallePremioCiudad, "", "Alcalá", R.string.detallePremioErrorCity},
                {R.id.detallePremioPostalCode, "", "28801", R.string.detallePremioErrorPostalCode},
                {R.id.detallePremioEmail, "fede.example.com", "fede@example.com", R.string.detallePremioErrorEmail},
                {R.id.detallePremioNIF, "12345678A", "12345678Z", R.string.detallePremioErrorNif},
                {R.id.detallePremioTelefono, "", "600111222", R.string.detallePremioErrorPhone},
        };
        for (Object[] field : fields) {
            // Only this field is wrong, so the first error reported must be its own.
            type(detail, (Integer) field[0], (String) field[1]);
            assertMessage(detail, (Integer) field[3]);
            // The valid value stays, so the next row reaches the next check.
            type(detail, (Integer) field[0], (String) field[2]);
        }
        // Every text field is valid now, but no birth date was picked, so the date message comes
        // last.
        assertMessage(detail, R.string.detallePremioErrorDate);
        // None of the rejected clicks may reach the server.
        assertTrue(server.getPrizeOrders().isEmpty());
    }

    @Test
    public void coinsInPlayOrTooFewCoinsLeaveNoForm() throws Exception {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        GridView grid = openPrizes(home);
        DetallePremioActivity detail = openPrize(home, grid, 0);
        // Prize 0 costs 3000 coins, within this account's 5000, yet the pending plays replace the
        // form with the notice.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.premioCoinsInPlayLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.premioFormularioLayout).getVisibility());
        // her pending bets, porras and quinielas all count as coins in play
        final ArrayList<JugadaPendiente> pending = new ArrayList<>();
        // The web service is called directly for user id 1; the error callbacks do nothing, so a
        // failed call ends in the wait timing out.
        WebService.getInstance().getUserPendiente(detail, "1", new WebService.PlayFullBetCallBack<JugadaPendiente>() {
            public void onSuccess(ArrayList<JugadaPendiente> result) { pending.addAll(result); }
            public void onError(PlayFullBetError error) { }
            public void onFailure(Exception e) { }
        });
        idleUntil("the pending plays", () -> !pending.isEmpty());
        Set<String> types = new HashSet<>();
        for (JugadaPendiente p : pending) types.add(p.getType());
        // All three kinds of pending play must be in the answer for the notice above to cover
        // them.
        assertEquals(Set.of("Feed::Event", "Feed::Draw", "Feed::Tournament"), types);

        // 25000 coins: neither the form nor the coins-in-play notice
        detail.finish();
        detail = openPrize(home, grid, 2);
        assertEquals(View.GONE, detail.findViewById(R.id.premioFormularioLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.premioCoinsInPlayLayout).getVisibility());
    }

    @Test
    public void aPrizeListThatCannotReachTheServerHidesItsLoadingDialog() {
        HomeActivity home = launchLoggedIn("ana@example.com", "ana12345");
        openPrizes(home);
        // The list was loaded once while the server ran; stopping it makes the second load fail.
        server.stop();
        ((LinearLayout) home.findViewById(R.id.homeMenu)).getChildAt(3).performClick();
        // The error alert replaces the progress dialog as the latest alert, which ends the wait.
        idleUntil("the connection error", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal's follow-up work runs only once the main looper is idled.
        shadowOf(getMainLooper()).idle();
        // Every dialog shown during the test, the loading one included, must be closed afterwards.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /**
     * Clicks the fourth entry of the home menu and waits until the prize grid exists and has at
     * least one item.
     */
    private static GridView openPrizes(HomeActivity home) {
        ((LinearLayout) home.findViewById(R.id.homeMenu)).getChildAt(3).performClick();
        idleUntil("the prizes", () -> home.findViewById(R.id.premiosList) != null
                && ((GridView) home.findViewById(R.id.premiosList)).getAdapter().getCount() > 0);
        return (GridView) home.findViewById(R.id.premiosList);
    }

    /**
     * Clicks the cell at the given position, takes the detail activity it starts and waits until
     * the prize title, which comes from the server, is filled in.
     */
    private static DetallePremioActivity openPrize(HomeActivity home, GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        DetallePremioActivity detail = next(home, DetallePremioActivity.class);
        idleUntil("the prize's detail", () -> text(detail.getWindow().getDecorView(), R.id.detallePremioTitle).length() > 0);
        return detail;
    }

    /**
     * Casts the view found by id to a `TextView`; an id that is absent or not a text view fails
     * the test with an exception.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text at once, without key events.
     */
    private static void type(DetallePremioActivity detail, int id, String text) {
        ((TextView) detail.findViewById(id)).setText(text);
    }

    /**
     * Clicking the date field opens a `DatePickerDialog`, taken as the latest dialog; the month is
     * zero-based, and idling the main looper lets the picker's callback write the date into the
     * field.
     */
    private static void pickBirthDate(DetallePremioActivity detail, int year, int month, int day) {
        detail.findViewById(R.id.detallePremioFecha).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks the order button and checks that the latest alert shows the given string resource,
     * then dismisses it so no alert stays open over the form.
     */
    private static void assertMessage(DetallePremioActivity detail, int message) {
        detail.findViewById(R.id.detallePremioPedirButton).performClick();
        assertEquals(detail.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
