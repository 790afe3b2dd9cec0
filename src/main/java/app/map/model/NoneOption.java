/*
 * Provides a shared NoneOption instance of a ScreenOptionBase subclass that has no members.
 */
package app.map.model;

public final class NoneOption extends ScreenOptionBase {
    public static final NoneOption INSTANCE2 = new NoneOption();
}
