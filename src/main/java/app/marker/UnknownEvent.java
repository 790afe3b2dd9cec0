/*
 * Fallback map event for missing or unrecognised input; never user-initiated.
 */
package app.marker;

public final class UnknownEvent extends MapEvent {
    @Override
    public final boolean isUserInitiated() {
        return false;
    }

}
