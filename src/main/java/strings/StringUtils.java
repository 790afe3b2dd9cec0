/*
 * Each helper finishes a toString text: it appends the last value and its closing text to the
 * builder, changing it in place, and returns the whole content.
 */
package strings;

/**
 * Helpers for the toString texts of value classes.
 */
public final class StringUtils {

    /** Appends the value and the closing character, and returns the whole text. */
    public static String appendAndClose(StringBuilder builder, boolean value, char close) {
        // A boolean prints as true or false: with close ')' the text ends in "false)".
        builder.append(value);
        builder.append(close);
        return builder.toString();
    }

    /** Appends the value and the suffix, and returns the whole text. */
    public static String appendAndBuild(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Appends the value and the suffix, and returns the whole text. */
    public static String appendAndBuild(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
