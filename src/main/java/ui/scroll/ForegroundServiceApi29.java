/*
 * Static pass-through to the four-argument startForeground, which exists from API 29; anything it
 * throws reaches the caller unchanged.
 */
package ui.scroll;

import android.app.Notification;
import android.app.Service;

/**
 * Foreground start with a service type on API 29 and 30 (FlingState kind 0); from API 31
 * ForegroundServiceCompat also catches a refused start.
 */
public abstract class ForegroundServiceApi29 {

    public static void startForegroundCompat(Service service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
