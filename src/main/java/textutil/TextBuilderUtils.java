/*
 * Returns new StringBuilder(text); a null text throws NullPointerException.
 */
package textutil;

/**
 * Text builder helpers.
 */
public final class TextBuilderUtils
{
	/** A builder that starts with the given text. */
	public static StringBuilder b(String text)
	{
		return new StringBuilder(text);
	}
}
