/*
 * Makes the high-importance channels, sets their lights and vibration, and creates notification
 * builders bound to a channel id, all from API 26.
 */
package notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification channel calls of NotificationUtils, which exist only from API 26. Check the SDK
 * level before calling any of these.
 */
public abstract class NotificationChannelHelper {

    /**
     * Pushes may ring and vibrate, so their channels are made at high importance, as the high
     * priority the notifications get below API 26. A channel's importance can't be raised later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Lights and vibration, the defaults that NotificationUtils gives notifications below API 26.
     * Must run before the channel is registered.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void setupChannel(NotificationChannel channel) {
        channel.enableLights(true);
        // Once the channel is registered, only the user can change these.
        channel.enableVibration(true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static Notification.Builder createBuilder(Context context, String channelId) {
        // The builder's notifications post to channelId, which must already be registered or they
        // are not shown.
        return new Notification.Builder(context, channelId);
    }
}
