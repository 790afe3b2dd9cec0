/*
 * Signal that the map has loaded; never reported as user-initiated.
 */
package app.marker;

public final class LoadEvent extends MapEvent {
    @Override
    public final boolean isUserInitiated() {
        return false;
    }
}
