/*
 * An immutable pair of primitive doubles with no range check, so values outside ±90 or ±180 are
 * kept as given.
 */
package app.map.model;

/**
 * A point of the map: latitude and longitude in degrees.
 */
public final class LatLng2 {
    public final double latitude;
    public final double longitude;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
