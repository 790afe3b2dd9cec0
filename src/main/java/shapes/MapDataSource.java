package shapes;

/**
 * A source of data shown on the map (its shapes), written to the map's page as JSON.
 */
public abstract class MapDataSource {
}
