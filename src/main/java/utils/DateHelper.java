/*
 * Parses API timestamps into epoch milliseconds, measures the time left until one, and formats a
 * span as hours, minutes and seconds.
 */
package utils;

import com.galvedex.LogBZ;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fechas del API (ISO 8601 en UTC) y cuentas atras
 */
public class DateHelper {

    public static long formatDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Read as UTC. Text after the seconds, such as Z, is ignored because parse stops at the
        // end of the pattern.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
            // An unparseable string gives 0, the epoch, instead of an error.
            return 0;
        }
    }

    public static long calcdiff(Long date) {
        // A null or past deadline gives 0.
        return date == null ? 0 : Math.max(0, date - System.currentTimeMillis());
    }

    public static String longtoString(long millis) {
        long seconds = millis / 1000;
        // Hours are not wrapped at 24: 90061000 ms gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
