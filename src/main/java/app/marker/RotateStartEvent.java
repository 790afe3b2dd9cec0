/*
 * Marks the start of a rotation, carrying bearing and user flag.
 */
package app.marker;

public final class RotateStartEvent extends RotateEvent {
    public RotateStartEvent(double bearing, boolean userInitiated) {
        super(bearing, userInitiated);
    }
}
