package shapes;

/**
 * A data source of circles.
 */
public abstract class CircleSource extends MapDataSource {
}
