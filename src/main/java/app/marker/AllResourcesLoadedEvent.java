/*
 * Signal that all map resources have loaded; never reported as user-initiated.
 */
package app.marker;

public final class AllResourcesLoadedEvent extends MapEvent {
    @Override
    public final boolean isUserInitiated() {
        return false;
    }
}
