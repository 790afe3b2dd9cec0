package ui.scroll;

import worklog.WorkLogger;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.util.Log;

import androidx.work.impl.foreground.SystemForegroundService;

public abstract class ForegroundServiceCompat {

    /**
     * A refused start is logged at warn level and swallowed, so the caller carries on without the
     * service in the foreground.
     */
    public static void startForegroundCompat(Service service, int id, Notification notification, int foregroundServiceType) {
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            WorkLogger logger = WorkLogger.get();
            String tag = SystemForegroundService.TAG;
            // Log.WARN is 5, so this logs only when the configured level is WARN or more verbose.
            if (logger.logLevel <= 5) {
                Log.w(tag, "Unable to start foreground service", e);
            }
        } catch (SecurityException e) {
            WorkLogger logger = WorkLogger.get();
            String tag = SystemForegroundService.TAG;
            if (logger.logLevel <= 5) {
                Log.w(tag, "Unable to start foreground service", e);
            }
        }

    }
}
