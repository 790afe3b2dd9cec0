/*
 * values builds a fresh array on each call; count 0 gives an empty array, and a negative count
 * throws NegativeArraySizeException.
 */
package arrays;

/**
 * Array helpers for constants numbered from 1, such as the notification channel types of
 * NotificationUtils.
 */
public final class ArrayUtils {

    /** The values 1 to count in order; values(3) gives {1, 2, 3}. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
