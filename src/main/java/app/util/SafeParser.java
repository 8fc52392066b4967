/*
 * Parses numbers from strings, returning a fallback instead of throwing on null, empty or
 * malformed input.
 */
package app.util;

import java.util.Random;

public class SafeParser {
    private Random helper = new Random(System.currentTimeMillis());

    public int parseIntOrZero(final String value) {
        try {
            // Any failure yields 0, as with "12a" or a value past the int range.
            return parseIntOrDefault(value, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public int parseIntOrDefault(final String value, final int defaultValue) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so null returns the
            // default.
            return Integer.parseInt(value);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public long parseLongOrDefault(final String value, final long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

}
