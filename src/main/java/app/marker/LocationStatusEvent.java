/*
 * Has the same fields as the touch event; only the class tells listeners this was a long press.
 */
package app.marker;

import app.map.model.ScreenLocation;

/**
 * A long press on the map.
 */
public final class LocationStatusEvent extends ScreenPointEvent {
    public LocationStatusEvent(boolean userInitiated, double lat, double lng, ScreenLocation screenLocation) {
        super(userInitiated, lat, lng, screenLocation);
    }
}
