// Stand-in for the RuStore push SDK's messaging service, which no registry serves: a small working
// replacement. The push host starts the app's service with one of the actions below; the service
// turns the intent into the call its subclass overrides: a new token (extra "token") to e(), a
// message to d() (extra "message_id", the string extras of the "data" bundle, and "title"/"body"
// for its notification part, if any), dropped messages to c().
package ru.rustore.sdk.pushclient.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import G5.c_2;
import Kd.a_2;

public abstract class RuStoreMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "ru.rustore.sdk.pushclient.NEW_TOKEN";
    public static final String ACTION_MESSAGE = "ru.rustore.sdk.pushclient.MESSAGE";
    public static final String ACTION_DELETED = "ru.rustore.sdk.pushclient.DELETED_MESSAGES";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                if (token != null) {
                    e(token);
                }
            } else if (ACTION_MESSAGE.equals(intent.getAction())) {
                d(toMessage(intent));
            } else if (ACTION_DELETED.equals(intent.getAction())) {
                c(Collections.<c_2>emptyList());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static c_2 toMessage(Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getBundleExtra("data");
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        a_2 notification = title != null || body != null ? new a_2(title, body) : null;
        return new c_2(intent.getStringExtra("message_id"), data, notification);
    }

    /** Messages that the host dropped before they could be delivered. */
    public void c(List<c_2> messages) {
    }

    /** A received message. */
    public void d(c_2 message) {
    }

    /** The push token changed. */
    public void e(String token) {
    }
}
