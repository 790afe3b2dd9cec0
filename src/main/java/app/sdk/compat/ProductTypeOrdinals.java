/*
 * Builds a lookup table that maps each product type's enum ordinal to a constant switch case
 * number.
 */
package app.sdk.compat;

import ru.rustore.sdk.billingclient.impl.domain.model.UnauthorizedProductType;

public abstract class ProductTypeOrdinals {
    public static final int[] $SwitchMap$ru$rustore$sdk$billingclient$impl$domain$model$UnauthorizedProductType;

    static {
        // The array is sized from the enum at run time. A switch indexes it by ordinal and gets 1
        // for CONSUMABLE, 2 for SUBSCRIPTION, 3 for NON_CONSUMABLE and 0 for any other constant.
        int[] ordinals = new int[UnauthorizedProductType.values().length];
        // Constants missing at runtime are skipped.
        try {
            ordinals[UnauthorizedProductType.CONSUMABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[UnauthorizedProductType.SUBSCRIPTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[UnauthorizedProductType.NON_CONSUMABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$ru$rustore$sdk$billingclient$impl$domain$model$UnauthorizedProductType = ordinals;
    }
}
