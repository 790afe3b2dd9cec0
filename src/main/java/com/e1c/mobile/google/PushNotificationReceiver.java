package com.e1c.mobile.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import collection.DataMap;

import com.e1c.mobile.common.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import notificationparams.NotificationParser;
import notification.NotificationContent;

/**
 * Receives Firebase token refreshes and data messages and shows them as local notifications.
 */
public class PushNotificationReceiver extends FirebaseMessagingService {

    @Override
    public final void e(String token) {
        // An empty token leaves the previous cached value in place.
        if (!token.isEmpty()) {
            SharedPreferences.Editor ed = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
            ed.putString("googledevicepushtoken", token);
            ed.commit();
        }
    }

    @Override
    public final void d(RemoteMessage message) {
        // Builds the data map lazily from extras, keeping only string values and dropping Firebase
        // internal keys.
        if (message.b == null) {
            final Bundle extras = message.a;
            DataMap dataMap = new DataMap();
            for (final String key : extras.keySet()) {
                Object val = extras.get(key);
                if (val instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                        && !key.equals("message_type") && !key.equals("collapse_key")) {
                    dataMap.put(key, (String) val);
                }
            }
            message.b = dataMap;
        }
        DataMap data = message.b;
        // Notification content is parsed only once and only when the extras describe a
        // notification.
        if (message.c == null && NotificationParser.isNotification(message.a)) {
            message.c = new NotificationContent(new NotificationParser(1, message.a));
        }
        NotificationContent notification = message.c;
        if (notification != null) {
            // Title and text override any data keys with the same names.
            if (notification.title != null) {
                data.put("title", (String) notification.title);
            }
            if (notification.text != null) {
                data.put("text", (String) notification.text);
            }
        }
        NotificationUtils.showPushNotification(PushNotificationReceiver.this, data);
    }
}
