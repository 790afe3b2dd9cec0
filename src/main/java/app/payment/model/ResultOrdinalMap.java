/*
 * Builds the table once at class load, sized from ArrayUtils.values(4), and gives labels 1 to 4 to
 * positions 0 to 3 in order.
 */
package app.payment.model;

import arrays.ArrayUtils;

// Maps result ordinals to the case labels of a switch.
public abstract class ResultOrdinalMap {
    public static final int[] ordinalMap;

    static {
        // Any position past 3 keeps the default 0, which matches none of the labels set below.
        int[] iArr = new int[ArrayUtils.values(4).length];
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[2] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[3] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        ordinalMap = iArr;
    }
}
