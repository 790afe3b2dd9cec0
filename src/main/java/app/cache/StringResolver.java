/*
 * Declares one method that takes a string and a default value and returns a string.
 */
package app.cache;

public interface StringResolver {
    String getString(String str, String defaultValue);
}
