/*
 * Loads a JSON settings file once, at construction, and answers string lookups by slash-separated
 * path, with a map of overrides taking precedence over the file.
 */
package config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The Huawei services' settings of the app: the JSON of the "agconnect-services.json" asset (or of the
 * stream given), read by paths such as "client/app_id"; the values given by path come first.
 */
public final class ConfigOptions
{
	private final Map<String, String> values;
	private JSONObject config;

	/** The permissions that the app asks for at runtime are not read here. */
	public ConfigOptions(Context context, InputStream input, Map<String, String> values, List<String> runtimePermissions)
	{
		this.values = values;
		try
		{
			// A given stream is read and closed here in place of the asset.
			InputStream in = input != null ? input : context.getAssets().open("agconnect-services.json");
			try
			{
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0; )
					text.write(buffer, 0, n);
				config = new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			// No settings: every path has its default.
			config = new JSONObject();
		}
	}

	/** The value at the path, segments parted by '/', or the default when there is none. */
	public String getString(String path, String defaultValue)
	{
		// An override wins even when its value is null, since the key is checked, not the value.
		if (values != null && values.containsKey(path))
			return values.get(path);
		Object node = config;
		for (String segment : path.split("/"))
		{
			if (!(node instanceof JSONObject))
				return defaultValue;
			node = ((JSONObject)node).opt(segment);
		}
		// A missing key, a step that isn't an object, or an object at the end gives the default;
		// e.g. a/b on {"a":{"b":5}} gives "5".
		return node == null || node instanceof JSONObject ? defaultValue : node.toString();
	}
}
