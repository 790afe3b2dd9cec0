/*
 * Joins the two parts as given; a null part becomes the text "null".
 */
package util;

/**
 * Builds the text of a provider query from its parts.
 */
public final class CommandBuilder
{
	/** The column condition followed by its value: g("mid=", "7") is "mid=7". */
	public static String g(String condition, String value)
	{
		return condition + value;
	}
}
