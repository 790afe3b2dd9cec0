/*
 * Launches an external activity for the engine and records which request code belongs to which
 * caller timestamp.
 */
package launch;

import android.content.Intent;

import com.e1c.mobile.App;

/**
 * Starts an activity for App.startDeviceApplicationAsync on the UI thread. The caller's timestamp
 * is kept in the next slot of App.activityResultIds and the request code is 10000 plus that slot,
 * so App.onActivityResult can report the result under the timestamp.
 */
public final class StartApplicationTask implements Runnable {
    public final Intent intent;
    public final long timestamp;

    public StartApplicationTask(Intent intent, long timestamp) {
        this.intent = intent;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        App activity = App.sActivity;
        int slot = activity.legacyCounter;
        activity.activityResultIds[slot] = timestamp;
        try {
            // E.g. slot 3 gives request code 10003, which maps back to slot 3.
            activity.startActivityForResult(intent, slot + 10000);
            // The slots wrap around like those of openURLWithType.
            activity.legacyCounter = (slot + 1) % activity.activityResultIds.length;
        } catch (Throwable e) {
            // No activity could be started, so no result will come: it is reported at once.
            System.out.println("Activity not found: " + intent);
            // The counter is not advanced here, so the next launch reuses this slot; the engine is
            // told of the failure with no result data.
            App.NativeOnActivityResult(timestamp, false, 0, null, null, null, null, null);
        }
    }
}
