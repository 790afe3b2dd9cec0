/*
 * Flags a Telecom connection as self-managed on API 26 and up.
 */
package compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.telecom.Connection;

/**
 * Telecom calls from API 26 (O) on, kept apart so older versions never load them; callers check
 * Build.VERSION.SDK_INT first.
 */
@TargetApi(Build.VERSION_CODES.O)
public abstract class PhoneAccountHelper {

    /**
     * Marks the call as self-managed: the app shows its own call screen and Telecom does not.
     */
    public static void configureConnection(Connection connection) {
        // Replaces the connection's whole property mask with this one flag.
        connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
    }
}
