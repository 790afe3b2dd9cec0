/*
 * Receives Firebase messaging events. A new token is cached where DevicePushTokenGetter reads it,
 * and each message's data, with any notification title and body merged in, goes to
 * NotificationUtils.showPushNotification.
 */
package com.e1c.mobile.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.e1c.mobile.common.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushNotificationReceiver extends FirebaseMessagingService {

    @Override
    public final void onNewToken(String token) {
        // An empty token is ignored, so the previously cached one stays.
        if (!token.isEmpty()) {
            SharedPreferences.Editor ed = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
            ed.putString("googledevicepushtoken", token);
            ed.commit();
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // The data map keeps only string values and drops Firebase internal keys.
        Map<String, String> data = message.getData();
        // Notification content is there only when the extras describe a notification.
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            if (notification.getTitle() != null) {
                // Notification fields override same-named data keys: a data title "a" with a
                // notification title "b" shows "b".
                data.put("title", notification.getTitle());
            }
            if (notification.getBody() != null) {
                data.put("text", notification.getBody());
            }
        }
        NotificationUtils.showPushNotification(PushNotificationReceiver.this, data);
    }
}
