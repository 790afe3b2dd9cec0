/*
 * Marks the end of a rotation, carrying bearing and user flag.
 */
package app.marker;

public final class RotateEndEvent extends RotateEvent {
    public RotateEndEvent(double bearing, boolean userInitiated) {
        super(bearing, userInitiated);
    }
}
