/*
 * Marks the end of a zoom, carrying zoom, scale and flag.
 */
package app.marker;

public final class ZoomEndEvent extends ZoomEvent {
    public ZoomEndEvent(double zoom, double scale, boolean userInitiated) {
        super(zoom, scale, userInitiated);
    }
}
