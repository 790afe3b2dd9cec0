/*
 * Fetches the push token for the app id read from the configuration and stores it under
 * "hmsdevicepushtoken" in the "notifications" preferences as token;appId. If no fresh token is
 * obtained, it returns the last stored value instead. hasPushToken only inspects the stored value.
 * PushNotificationReceiver.onNewToken writes the same key in the same format.
 */
package com.e1c.mobile.huawei;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.huawei.hms.aaid.HmsInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ConfigOptions;

public class DevicePushTokenGetter {

	@Keep
	public DevicePushTokenGetter() {
	}

	@Keep
	public static String getPushToken(Context context) {

		if (context == null)
			return null;

		String pushToken = null;

		try {

			Map<String, String> map = new HashMap<>();
			List<String> runtimePermissions = new ArrayList<>();
			ConfigOptions context1 = new ConfigOptions(context, null, map, runtimePermissions);
			String appId = context1.getString("client/app_id", null);

			//Use HCM for acquiring Push token
			pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");

			if (pushToken != null && !pushToken.isEmpty()) {
				// Example: token "abc" with app id "123" becomes "abc;123".
				pushToken = pushToken.concat(";").concat(appId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null or empty result, whether returned or left by an exception, falls through to the
		// stored value.
		if (pushToken != null && !pushToken.isEmpty()) {

			SharedPreferences sp = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("hmsdevicepushtoken", pushToken);
			editor.commit();

		} else {

			SharedPreferences sp = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
			// Returns null when no token was ever stored.
			pushToken = sp.getString("hmsdevicepushtoken", null);
		}

		return pushToken;
	}

	@Keep
	public static boolean hasPushToken(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		String pushToken = sp.getString("hmsdevicepushtoken", null);

		// An empty stored string counts as having no token.
		return pushToken != null && !pushToken.isEmpty();
	}

}
