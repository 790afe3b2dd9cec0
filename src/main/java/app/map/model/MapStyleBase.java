/*
 * Stores the string name that each map style is created with.
 */
package app.map.model;

public abstract class MapStyleBase {
    public final String name;

    public MapStyleBase(String str) {
        this.name = str;
    }
}
