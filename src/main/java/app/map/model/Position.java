/*
 * Defines eight screen positions as static constants, each named with a camelCase string such as
 * topLeft or bottomRight and stored through PositionBase.
 */
package app.map.model;

public final class Position extends PositionBase {
    public static final Position BOTTOM;
    public static final Position BOTTOM_LEFT;
    public static final Position BOTTOM_RIGHT;
    public static final Position LEFT;
    public static final Position RIGHT;
    public static final Position TOP;
    public static final Position TOP_LEFT;
    public static final Position TOP_RIGHT;

    static {
        TOP = new Position("top");
        TOP_LEFT = new Position("topLeft");
        TOP_RIGHT = new Position("topRight");
        LEFT = new Position("left");
        BOTTOM = new Position("bottom");
        BOTTOM_RIGHT = new Position("bottomRight");
        BOTTOM_LEFT = new Position("bottomLeft");
        RIGHT = new Position("right");
    }

    /**
     * The constructor is public and equals is not overridden, so new Position("top") is a
     * different object from TOP. Compare by name, or use the constants.
     */
    public Position(String str) {
        super(str);
    }
}
