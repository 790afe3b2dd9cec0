/*
 * Adds nothing to ScreenPointEvent; its own class is what tells a touch from a long press.
 */
package app.marker;

import app.map.model.ScreenLocation;

/**
 * A touch of the map.
 */
public final class LocationSettingsEvent extends ScreenPointEvent {
    public LocationSettingsEvent(boolean userInitiated, double lat, double lng, ScreenLocation screenLocation) {
        super(userInitiated, lat, lng, screenLocation);
    }
}
