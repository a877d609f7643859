/*
 * Formats a size by passing it on to FileSizeFormatter.format.
 */
package unnamed;

public final class FormatUtils {

    public static String formatSize(long size) {
        return FileSizeFormatter.format(size);
    }
}
