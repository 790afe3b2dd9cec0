/*
 * Orders SimpleGeofence objects by presentation text, ignoring case, for
 * GeofenceTools.getMonitoredRegions; for example, "alpha" sorts before "Beta", and "Park" equals
 * "park".
 */
package com.e1c.mobile.google;

import java.util.Comparator;

public final class GeofenceComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        GeofenceTools.SimpleGeofence g1 = (GeofenceTools.SimpleGeofence) o1;
        GeofenceTools.SimpleGeofence g2 = (GeofenceTools.SimpleGeofence) o2;
        return g1.getGeofencePresentation().compareToIgnoreCase(g2.getGeofencePresentation());
    }
}
