/*
 * Turns one-based codes into zero-based ordinals by subtracting one; only zero is rejected, and
 * other values pass unchecked.
 */
package util;

/**
 * Helpers for enum values that the code passes around as ints: 1 stands for the first constant, 2
 * for the second and so on, and 0 for none.
 */
public final class ArrayUtils {

    /**
     * The zero-based position of a value, e.g. 3 gives 2. Value 0 (no constant) throws
     * NullPointerException, as asking a missing constant for its ordinal would.
     */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
