/*
 * concat appends each part in order, and a null part is appended as the four letters null.
 */
package app.text;

/**
 * Joins texts into one string.
 */
public final class TextUtil {

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
