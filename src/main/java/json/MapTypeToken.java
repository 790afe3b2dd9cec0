/*
 * Gives Gson a generic string map type, which a class literal can't express.
 */
package json;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/** The type that Gson reads a JSON object of string values as: Map<String, String>. */
public final class MapTypeToken extends TypeToken<Map<String, String>>
{
	public final Type type = getType();
}
