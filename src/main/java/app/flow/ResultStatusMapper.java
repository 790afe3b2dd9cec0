/*
 * At class load, builds an array indexed by PaymentMethodKind ordinal that gives switch case
 * numbers, in a different order from FlowStatusMapper. For example, ordinal 1 reads 1, ordinal 3
 * reads 2 and ordinal 4 reads 6; unset slots stay 0.
 */
package app.flow;

import paymentways.PaymentMethodKind;

// Lookup table from PaymentMethodKind ordinals to switch case numbers.
public abstract class ResultStatusMapper {
    public static final int[] $SwitchMap$paymentways$PaymentMethodKind;

    static {
        // The length follows the enum loaded at run time, not a fixed count.
        int[] mapping = new int[PaymentMethodKind.values().length];
        try {
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[5] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[0] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[4] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$paymentways$PaymentMethodKind = mapping;
    }
}
