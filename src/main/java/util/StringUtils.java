/*
 * Static helpers only. lerp scales the span end - start by fraction and adds base: lerp(10, 2,
 * 0.25f, 2) is 2 + 8 * 0.25 = 4.
 */
package util;

/**
 * Small string and number helpers shared by the network code and the animations.
 */
public final class StringUtils {

    /** The three strings one after another. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * The value a fraction of the way from start to end, counted from base (the animations pass
     * start as base): lerp(10, 0, 0.5f, 0) is 5.
     */
    public static float lerp(float end, float start, float fraction, float base) {
        return base + (end - start) * fraction;
    }
}
