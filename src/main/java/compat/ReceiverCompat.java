/*
 * Registers receivers from API 33 on, each with the export flag and sender rule that fit where its
 * broadcasts come from; each returns what registerReceiver returns, a matching sticky intent if
 * there is one, else null.
 */
package compat;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receiver registration with the export flag that API 33 and later ask for. Call these only from
 * API 33 on.
 */
public abstract class ReceiverCompat {

    /**
     * For broadcasts that another app sends, such as the download manager's DOWNLOAD_COMPLETE, so
     * the receiver is exported.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Incoming SMS: only a sender that holds BROADCAST_SMS, the telephony stack, can reach the
     * receiver.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static Intent registerSmsReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The permission argument makes the system deliver only broadcasts whose sender holds it;
        // the null handler runs onReceive on the main thread.
        return context.registerReceiver(receiver, filter, "android.permission.BROADCAST_SMS", null,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * The SMS_SENT results come from the app's own pending intents, so no other app may reach the
     * receiver.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static Intent registerSmsSentReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Not exported, so other apps' broadcasts never reach it, while the app's own pending
        // intents, sent as the app, still do.
        return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Phone state and outgoing call broadcasts are protected (only the system sends them), but not
     * all of them come from the system server's own uid, so the receiver is exported.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static Intent registerCallStateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Exported with no permission; which intents arrive is left to the filter, and only the
        // system may send its protected actions.
        return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
