/*
 * Exposes a shared, memberless AuthState implementation through INSTANCE.
 */
package app.sdk.compat;

public final class DefaultProvider implements AuthState {
    public static final DefaultProvider INSTANCE = new DefaultProvider();
}
