/*
 * Sizes the table from ArrayUtils.values(5) at class load and fills five labels in a fixed order.
 * Slots that are not set keep 0.
 */
package app.state2;

import arrays.ArrayUtils;

// Maps state ordinals to the case labels of a switch.
public abstract class StateOrdinalMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ArrayUtils.values(5).length];

    static {
        // Ordinals 1, 2, 4, 3 and 0 receive labels 1 to 5 in that order, so ordinal 4 maps to 3
        // and ordinal 0 maps to 5.
        try {
            $EnumSwitchMapping$0[1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $EnumSwitchMapping$0[2] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            $EnumSwitchMapping$0[4] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            $EnumSwitchMapping$0[3] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            $EnumSwitchMapping$0[0] = 5;
        } catch (NoSuchFieldError unused5) {
        }
    }
}
