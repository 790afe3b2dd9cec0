package shapes;

/**
 * A layer of the map that draws a data source, written to the map's page as JSON.
 */
public abstract class MapLayer {
}
