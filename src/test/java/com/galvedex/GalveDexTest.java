/*
 * Checks the GalveDex date helpers, its message and retry dialogs, and Localizator's location
 * requests and distance maths under Robolectric. Dialog clicks and timed work are posted to the
 * main looper, so each test idles that looper before it asserts.
 */
package com.galvedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalveDexTest {

    @Test
    public void datesRoundTripAndBadDatesThrow() throws Exception {
        // Parsing and formatting both use the default time zone, so the hour reads back as 18. The
        // timestamp helper takes seconds, and dividing by 1000 loses nothing because the parsed
        // time has no milliseconds.
        Date date = GalveDex.stringToDate("2030-05-01 18:30:00", "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(18, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals("01/05/2030", GalveDex.dateToString(date, "dd/MM/yyyy"));
        assertEquals(date, GalveDex.getDateFromTimeStamp(date.getTime() / 1000));
        try {
            // Text that does not fit the pattern must throw ParseException; returning any date
            // reaches fail().
            GalveDex.stringToDate("null", "yyyy-MM-dd HH:mm:ss");
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void messageDialogFinishesTheActivityOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With false, the positive button only closes the dialog; with true, as below, the same
        // click finishes the activity.
        GalveDex.showSimpleMessage(activity, "Hola", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hola", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handling is posted, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        GalveDex.showSimpleMessage(activity, "Adiós", true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryDialogCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] retried = {false};
        // The retry listener is expected on the positive button.
        GalveDex.showRetryError(activity, "Sin conexión", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retried[0] = true;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(retried[0]);
    }

    @Test
    public void localizatorDeliversALocationOrTimesOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // GPS is enabled but no fix is simulated, so after 31 s of fake time the listener's
        // onProviderDisabled must have received TIMEOUT; the time-out is therefore at most 31 s.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location[] received = {null};
        final String[] disabled = {null};
        LocationListener listener = new LocationListener() {
            public void onLocationChanged(Location location) { received[0] = location; }
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            public void onProviderEnabled(String provider) { }
            public void onProviderDisabled(String provider) { disabled[0] = provider; }
        };
        Localizator localizator = new Localizator(activity);
        localizator.localizate(listener);
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertEquals("TIMEOUT", disabled[0]);

        // asked again, it waits its whole time-out again, and a location stops it
        disabled[0] = null;
        // A second request starts a fresh time-out. Two seconds later nothing has fired, a
        // simulated fix reaches onLocationChanged, and a further 31 s bring no TIMEOUT, so a
        // delivered location cancels the wait.
        localizator.localizate(listener);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(disabled[0]);
        Location madrid = location(40.4168, -3.7038);
        shadowOf(manager).simulateLocation(madrid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(madrid.getLatitude(), received[0].getLatitude(), 0.0001);
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertNull(disabled[0]);
    }

    @Test
    public void distanceInBothUnits() {
        Location madrid = location(40.4168, -3.7038);
        Location barcelona = location(41.3874, 2.1686);
        // About 505 km give or take 5, and about 314 miles give or take 4, since 505 / 1.609 is
        // about 314.
        assertEquals(505, Localizator.calculateDistance(madrid, barcelona, Localizator.KILOMETRES), 5);
        assertEquals(314, Localizator.calculateDistance(madrid, barcelona, Localizator.MILES), 4);
        // A null location yields -1 rather than a distance, and a point measured to itself yields
        // exactly 0.
        assertEquals(-1, Localizator.calculateDistance(null, barcelona, Localizator.KILOMETRES), 0);
        Location zaragoza = location(41.6488, -0.8891);
        assertEquals(0, Localizator.calculateDistance(zaragoza, zaragoza, Localizator.KILOMETRES), 0);
    }

    /**
     * Builds a GPS-provider Location stamped with the current time.
     */
    private static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
