/*
 * Map event for a click on a marker cluster, holding the clicked latitude, longitude and whether
 * the user triggered it.
 */
package app.marker;

public final class ClusterClickedEvent extends MapEvent {
    public final double lat;
    public final double lng;
    public final boolean userInitiated;

    public ClusterClickedEvent(double lat, double lng, boolean userInitiated) {
        super();
        this.userInitiated = userInitiated;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public final boolean isUserInitiated() {
        return userInitiated;
    }

}
