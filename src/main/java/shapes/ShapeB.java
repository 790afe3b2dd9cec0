/*
 * An abstract subtype of MapDataSource that adds no members of its own.
 */
package shapes;

public abstract class ShapeB extends MapDataSource {
}
