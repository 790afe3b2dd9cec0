/*
 * Defines five named map styles as static MapStyle constants, each carrying a lowercase string
 * name through MapStyleBase.
 */
package app.map.model;

public final class MapStyle extends MapStyleBase {
    public static final MapStyle DARK;
    public static final MapStyle LIGHT;
    public static final MapStyle MAIN;
    public static final MapStyle MAPSME;
    public static final MapStyle SIMPLE;

    static {
        DARK = new MapStyle("dark");
        LIGHT = new MapStyle("light");
        MAIN = new MapStyle("main");
        SIMPLE = new MapStyle("simple");
        MAPSME = new MapStyle("mapsme");
    }

    /**
     * The constructor is public, so styles other than the five constants can be created with any
     * name.
     */
    public MapStyle(String str) {
        super(str);
    }
}
