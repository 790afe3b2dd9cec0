/*
 * Base of every map event; each subclass reports whether the user caused it.
 */
package app.marker;

public abstract class MapEvent {
    public abstract boolean isUserInitiated();
}
