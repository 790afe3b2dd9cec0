/*
 * Fills two lookup tables at class load, one indexed by PaymentMethod ordinal and one by
 * PaymentType ordinal, each holding labels 1 to 6. Each table's length comes from its enum's
 * values(), and unset slots stay 0.
 */
package app.payment3;

import app.paymentmethod.PaymentMethod;

// Maps enum ordinals to the case labels of switches over these enums.
public abstract class PaymentTypeMaps {
    public static final int[] $SwitchMap$app$paymentmethod$PaymentMethod;
    public static final int[] $SwitchMap$app$payment3$PaymentType;

    static {
        // Ordinals 4, 5, 0, 1, 2, 3 get labels 1 to 6, so the PaymentMethod at ordinal 4 maps to 1
        // and ordinal 3 maps to 6. PaymentMethod needs at least six constants for these fixed
        // indexes.
        int[] methodCases = new int[PaymentMethod.values().length];
        try {
            methodCases[4] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            methodCases[5] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            methodCases[0] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            methodCases[1] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            methodCases[2] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            methodCases[3] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        $SwitchMap$app$paymentmethod$PaymentMethod = methodCases;
        // In PaymentType's declared order, WEB_PAY_TYPE maps to 1, CARD_TYPE to 2, SBOLPAY_TYPE to
        // 3, BISTRO_TYPE to 4, TBANK_TYPE to 5 and MOBILE_TYPE to 6.
        int[] typeCases = new int[PaymentType.values().length];
        try {
            typeCases[5] = 1;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            typeCases[1] = 2;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            typeCases[3] = 3;
        } catch (NoSuchFieldError unused9) {
        }
        try {
            typeCases[0] = 4;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            typeCases[4] = 5;
        } catch (NoSuchFieldError unused11) {
        }
        try {
            typeCases[2] = 6;
        } catch (NoSuchFieldError unused12) {
        }
        $SwitchMap$app$payment3$PaymentType = typeCases;
    }
}
