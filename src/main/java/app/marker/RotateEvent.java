/*
 * Map rotation event holding the bearing and whether the user caused it; the start and end
 * variants extend it without adding fields.
 */
package app.marker;

public class RotateEvent extends MapEvent {
    public final double bearing;
    public final boolean userInitiated;

    public RotateEvent(double bearing, boolean userInitiated) {
        super();
        this.userInitiated = userInitiated;
        this.bearing = bearing;
    }

    @Override
    public final boolean isUserInitiated() {
        return userInitiated;
    }
}
