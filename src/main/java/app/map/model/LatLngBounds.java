/*
 * Immutable; the corners are neither compared nor checked, so which one is southwest rests on the
 * caller.
 */
package app.map.model;

/**
 * The visible part of the map: its southwest and northeast corners.
 */
public final class LatLngBounds {
    public final LatLng2 southwest;
    public final LatLng2 northeast;

    public LatLngBounds(LatLng2 southwest, LatLng2 northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
