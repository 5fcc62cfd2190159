package utils;

import java.util.Locale;

public class NumberHelper {

    /**
     * 1234 -> 1.2K, 1500000 -> 1.5M
     */
    public static String humanize(long number) {
        if (number < 1000) {
            return String.valueOf(number);
        }
        // from 999950 the thousands round to 1000K: shown as 1M
        boolean millions = number >= 999950;
        // Locale.US keeps a point as the decimal separator, which the ".0" removal relies on. For
        // example, 2000 gives "2.0", shown as 2K.
        String value = String.format(Locale.US, "%.1f", number / (millions ? 1000000.0 : 1000.0));
        return value.replace(".0", "") + (millions ? "M" : "K");
    }
}
