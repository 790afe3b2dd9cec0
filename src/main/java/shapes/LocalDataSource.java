package shapes;

/**
 * A data source held in the app (GeoJSON built on the device).
 */
public abstract class LocalDataSource extends MapDataSource {
}
