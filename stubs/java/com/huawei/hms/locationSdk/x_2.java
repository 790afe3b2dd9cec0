// Stand-in for the Huawei HMS location SDK (com.huawei.hms.locationSdk), which no registry serves:
// only the members that the program calls.
package com.huawei.hms.locationSdk;

import com.huawei.hms.location.HWLocation;

/**
 * Delivers location fixes to the callback that a location request was made with.
 */
public final class x_2 {

    public interface Callback {
        void onLocation(HWLocation location);
    }

    private final Callback callback;

    public x_2(Callback callback) {
        this.callback = callback;
    }

    public static void a(x_2 delivery, HWLocation location) {
        delivery.callback.onLocation(location);
    }
}
