/*
 * Single abstract method, so a lambda can implement it; values arrive as Object.
 */
package app.ads;

/**
 * Gets a result value.
 */
public interface ResultListener {
    void e(Object value);
}
