/*
 * A memberless option type with a shared base INSTANCE, extended by AllOption and NoneOption.
 */
package app.map.model;

public class ScreenOptionBase {
    public static final ScreenOptionBase INSTANCE = new ScreenOptionBase();
}
