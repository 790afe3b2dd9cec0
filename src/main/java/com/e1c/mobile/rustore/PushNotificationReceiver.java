/*
 * Handles RuStore push events: for a single message it merges non-null title and text fields into
 * the message's own data map, then passes that map to NotificationUtils for display. A non-empty
 * device token is saved under "rustoredevicepushtoken" in the private "notifications" preferences.
 * The list overload has an empty body.
 */
package com.e1c.mobile.rustore;

import G5.c_2;

import Kd.a_2;

import android.content.SharedPreferences;

import com.e1c.mobile.common.NotificationUtils;

import java.util.List;
import java.util.Map;

import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;

// Receiver для получения push уведомлений от RuStore
public class PushNotificationReceiver extends RuStoreMessagingService {

    @Override
    public final void c(List messages) {


    }

    @Override
    public final void d(c_2 message) {


        // Данные сообщения
        Map<String, String> data = (Map<String, String>) message.b;
        // Добавление заголовков данных
        a_2 not = (a_2) message.c;
        // The data map is changed in place, so "title" and "text" overwrite any data entries with
        // the same keys.
        if (not != null) {
            if (not.a != null)
                data.put("title", not.a);
            if (not.b != null)
                data.put("text", not.b);
        }
        // Отображение уведомления
        NotificationUtils.showPushNotification(this, data);
    }

    @Override
    public final void e(String token) {


        super.e(token);

        // Токен устройства для приема пушей
        if (!token.isEmpty()) {
            SharedPreferences tSettings = getSharedPreferences("notifications", 0);
            SharedPreferences.Editor tEditor = tSettings.edit();
            tEditor.putString("rustoredevicepushtoken", token);
            // commit writes synchronously; its boolean result is ignored.
            tEditor.commit();
        }
    }
}
