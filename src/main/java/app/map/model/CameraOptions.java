/*
 * The fields are boxed Doubles so that null can mean keep; the object is immutable once built.
 */
package app.map.model;

/**
 * Where the camera flies to: the zoom and the bearing, each null to keep the map's own.
 */
public final class CameraOptions {
    public final Double zoom;
    public final Double bearing;

    public CameraOptions(Double zoom, Double bearing) {
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
