// Stand-in for Huawei Push Kit's token service (com.huawei.hms.aaid), which no registry serves: only
// the members that the program calls. A small working replacement: it issues each app id and scope one
// random token, kept on the device until the app's data is cleared.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId
{
	private final SharedPreferences tokens;

	private HmsInstanceId(Context context)
	{
		tokens = context.getApplicationContext().getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE);
	}

	public static HmsInstanceId getInstance(Context context)
	{
		return new HmsInstanceId(context);
	}

	/** The token of the app id for the scope; a new one on the first request. */
	public synchronized String getToken(String appId, String scope)
	{
		// The real method asks Huawei's push server for the token, throws ApiException and must
		// not run on the main thread.
		if (appId == null || appId.isEmpty())
			throw new IllegalArgumentException("app id is empty");
		String key = appId + "/" + scope;
		String token = tokens.getString(key, null);
		if (token == null)
		{
			token = UUID.randomUUID().toString().replace("-", "");
			tokens.edit().putString(key, token).commit();
		}
		return token;
	}
}
