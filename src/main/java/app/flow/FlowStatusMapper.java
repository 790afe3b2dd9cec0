/*
 * At class load, builds an array indexed by PaymentMethodKind ordinal whose entries are case
 * numbers for a switch over that enum. For example, ordinal 3 reads 1 and ordinal 0 reads 6; any
 * slot not set keeps the default 0.
 */
package app.flow;

import paymentways.PaymentMethodKind;

// Lookup table from PaymentMethodKind ordinals to switch case numbers.
public abstract class FlowStatusMapper {
    public static final int[] $SwitchMap$paymentways$PaymentMethodKind;

    static {
        // The array is sized by the constant count of the enum loaded at run time, not by a fixed
        // number.
        int[] mapping = new int[PaymentMethodKind.values().length];
        try {
            mapping[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[5] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[0] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$paymentways$PaymentMethodKind = mapping;
    }
}
