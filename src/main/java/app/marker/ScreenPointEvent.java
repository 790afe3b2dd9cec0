/*
 * Keeps the press's fields final and answers MapEvent's isUserInitiated from the stored flag. That
 * method is final here, so subclasses can't change the answer.
 */
package app.marker;

import app.map.model.ScreenLocation;

/**
 * A press on the map: its coordinates and the screen point that was pressed.
 */
public abstract class ScreenPointEvent extends MapEvent {
    public final boolean userInitiated;
    public final double lat;
    public final double lng;
    public final ScreenLocation screenLocation;

    public ScreenPointEvent(boolean userInitiated, double lat, double lng, ScreenLocation screenLocation) {
        // MapEvent's no-argument constructor runs before these fields are set.
        super();
        this.userInitiated = userInitiated;
        this.lat = lat;
        this.lng = lng;
        this.screenLocation = screenLocation;
    }

    @Override
    public final boolean isUserInitiated() {
        return userInitiated;
    }
}
