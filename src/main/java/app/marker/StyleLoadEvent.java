/*
 * Signal that the map style has loaded; never user-initiated.
 */
package app.marker;

public final class StyleLoadEvent extends MapEvent {
    @Override
    public final boolean isUserInitiated() {
        return false;
    }
}
