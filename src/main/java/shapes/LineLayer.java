package shapes;

/**
 * A layer that draws the lines of its source.
 */
public abstract class LineLayer extends MapLayer {
}
