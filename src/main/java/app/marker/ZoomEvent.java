/*
 * Zoom event holding the zoom level, the scale and whether the user caused it; the start and end
 * variants extend it without adding fields.
 */
package app.marker;

public class ZoomEvent extends MapEvent {
    public final double zoom;
    public final double scale;
    public final boolean userInitiated;

    public ZoomEvent(double zoom, double scale, boolean userInitiated) {
        super();
        this.userInitiated = userInitiated;
        this.zoom = zoom;
        this.scale = scale;
    }

    @Override
    public final boolean isUserInitiated() {
        return userInitiated;
    }
}
