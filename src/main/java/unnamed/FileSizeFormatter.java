/*
 * Formats byte counts with binary units, under 1024 as a whole number and otherwise with two
 * decimals.
 */
package unnamed;

import java.util.Locale;

public final class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A size with a space before its unit, e.g. 1536 gives "1.50 KB" and 300 gives "300 B".
     */
    public static String format(long size) {
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. E.g. 5 GB gives "5.00
        // GB" and 2048 TB gives "2048.00 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
    }
}
