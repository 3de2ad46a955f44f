package app.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting for labels and log output.
 */
public final class DoubleFormat {

    private DoubleFormat() {}

    /**
     * At most two decimals and no trailing zeros: 5.0 gives "5", 0.125 gives "0.13". A new
     * DecimalFormat per call, because the physics and AI threads log too.
     */
    public static String format(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Formats a duration in milliseconds as seconds with the given pattern, e.g. "%.1f s".
     */
    public static String format(String pattern, long millis) {
        return String.format(pattern, millis / 1000.0);
    }

    public static String formatCoordinate(double value) {
        return format(value);
    }

    public static String formatPoint(double x, double y) {
        return "(" + format(x) + ", " + format(y) + ")";
    }

    public static String formatPair(double first, double second) {
        return formatPoint(first, second);
    }
}
