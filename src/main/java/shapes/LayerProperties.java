package shapes;

/**
 * The drawing properties of a map layer.
 */
public abstract class LayerProperties {
}
