// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: the
// options that the SDK's public API starts a map with (key, centre, zoom, style, and the compass
// mode as its value counted from 1); MapImpl makes one and passes its parts on itself.
package Cc;

import app.map.MapLocation;
import app.map.model.MapStyle;

public final class a_2 {
    public a_2(String token, MapLocation center, float zoom, MapStyle style, int compassMode) {
    }
}
