package shapes;

/**
 * A layer that fills the areas of its source.
 */
public abstract class FillLayer extends MapLayer {
}
