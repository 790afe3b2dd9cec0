/*
 * Marks the start of a zoom, carrying zoom, scale and flag.
 */
package app.marker;

public final class ZoomStartEvent extends ZoomEvent {
    public ZoomStartEvent(double zoom, double scale, boolean userInitiated) {
        super(zoom, scale, userInitiated);
    }
}
