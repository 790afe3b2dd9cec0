/*
 * Supplies the Firebase messaging token to native code, caching it under "googledevicepushtoken"
 * in the "notifications" preferences, which PushNotificationReceiver.onNewToken also writes.
 */
package com.e1c.mobile.google;

import app.dispatch.TaskRunnable;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class DevicePushTokenGetter {

    @Keep
    public DevicePushTokenGetter() {
    }

    @Keep
    public static boolean hasPushToken(Context context) {
        final String token = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("googledevicepushtoken", null);
        // An empty stored string counts as no token.
        return (token != null) && !(token.isEmpty());
    }

    @Keep
    public static String getPushToken(Context context) {
        String token = null;
        try {
            FirebaseMessaging messaging;
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance();
            }
            TaskCompletionSource source = new TaskCompletionSource();
            TaskRunnable tokenRunnable = new TaskRunnable(messaging, 23, source);
            tokenRunnable.run();
            // Blocks until the token task finishes. Called on the main thread, Tasks.await throws,
            // and the catch below falls back to the cached token.
            token = (String) Tasks.await(source.getTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((token != null) && !(token.isEmpty())) {
            SharedPreferences.Editor ed = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
            ed.putString("googledevicepushtoken", token);
            // commit writes synchronously, so hasPushToken sees the new value as soon as this
            // returns.
            ed.commit();
        } else {
            // On failure or an empty result, the last cached token is returned, or null if none
            // was ever stored.
            token = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("googledevicepushtoken", null);
        }
        return token;
    }
}
