/*
 * Holds the string name given to each position when it is built.
 */
package app.map.model;

public abstract class PositionBase {
    public final String name;

    public PositionBase(String str) {
        this.name = str;
    }
}
