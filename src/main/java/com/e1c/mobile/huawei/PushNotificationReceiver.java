/*
 * Handles push service callbacks. For an incoming message, the data JSON is parsed into a string
 * map and passed to NotificationUtils for display. For a refreshed token, the value is stored
 * under the same "notifications" preference key that DevicePushTokenGetter reads and writes, in
 * the same token;appId form.
 */
package com.e1c.mobile.huawei;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.e1c.mobile.common.NotificationUtils;
import com.google.gson.Gson;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ConfigOptions;
import json.MapTypeToken;

public class PushNotificationReceiver extends HmsMessageService {

    @Override
    public final void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);

        if (message != null) {

            Type typeMap = new MapTypeToken().type;
            // getData returns a JSON string; MapTypeToken supplies the map type Gson parses it
            // into.
            Map<String, String> data = new Gson().fromJson(message.getData(), typeMap);

            NotificationUtils.showPushNotification(this, data);
        } else {
            // A null message is only logged and nothing is shown.
            Log.e("MyPushKitMsgService", "Received message entity is null!");
        }
    }

    @Override
    public final void onNewToken(String pushToken) {
        super.onNewToken(pushToken);

        if (pushToken != null && !pushToken.isEmpty()) {

            Map<String, String> map = new HashMap<>();
            List<String> runtimePermissions = new ArrayList<>();
            ConfigOptions context = new ConfigOptions(this, null, map, runtimePermissions);
            String appId = context.getString("client/app_id", null);
            // Example: token "abc" with app id "123" is stored as "abc;123", the same form
            // getPushToken produces.
            pushToken = pushToken.concat(";").concat(appId);

            SharedPreferences sp = getSharedPreferences("notifications", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("hmsdevicepushtoken", pushToken);
            // commit writes synchronously, so a later getPushToken or hasPushToken sees the new
            // value.
            editor.commit();
        }
    }
}
