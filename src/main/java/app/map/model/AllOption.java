/*
 * Provides a shared AllOption instance of a ScreenOptionBase subclass that has no members.
 */
package app.map.model;

public final class AllOption extends ScreenOptionBase {
    public static final AllOption INSTANCE3 = new AllOption();
}
