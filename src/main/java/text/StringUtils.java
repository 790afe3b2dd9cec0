/*
 * One concatenation: prefix, the int in decimal with any minus sign, then suffix.
 */
package text;

/**
 * String building helpers.
 */
public final class StringUtils {

    /** The number between prefix and suffix: concat(42, "ps -p ", " -o %cpu") is "ps -p 42 -o %cpu". */
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
