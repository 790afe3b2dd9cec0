/*
 * Starts a service in the foreground with an explicit service type. FlingState calls it only on
 * API 31 and above. When the platform refuses with ForegroundServiceStartNotAllowedException or
 * SecurityException, a warning is logged instead of the exception being thrown.
 */
package ui.scroll;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;

import androidx.work.Logger;

public abstract class ForegroundServiceCompat {

    public static void startForegroundCompat(Service service, int id, Notification notification, int foregroundServiceType) {
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            Logger logger = Logger.get();
            String tag = Logger.tagWithPrefix("SystemFgService");
            // The work logger writes a warning only when its configured level is WARN or more
            // verbose.
            logger.warning(tag, "Unable to start foreground service", e);
        } catch (SecurityException e) {
            // A SecurityException gets the same warning, so neither refusal reaches the caller.
            Logger logger = Logger.get();
            String tag = Logger.tagWithPrefix("SystemFgService");
            logger.warning(tag, "Unable to start foreground service", e);
        }

    }
}
