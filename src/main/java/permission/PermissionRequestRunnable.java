/*
 * Immutable holder: the callback given to the constructor is kept in a final field and read
 * directly by whoever holds the instance.
 */
package permission;

import com.google.android.gms.internal.ads.AdsEventCallback;

/**
 * Holds the callback that FlingState (kind 3) hands a result on to: the result code, the request
 * code and their extras.
 */
public final class PermissionRequestRunnable {
    public final AdsEventCallback callback;

    public PermissionRequestRunnable(AdsEventCallback callback) {
        this.callback = callback;
    }
}
