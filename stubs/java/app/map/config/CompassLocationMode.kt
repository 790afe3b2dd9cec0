// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: what
// the compass button does with the user's location: nothing (a free arrow), follow the location, or
// follow it and its bearing (the follow modes of the SDK's map delegate). MapImpl hands it over as a
// value counted from 1 in this order.
package app.map.config

enum class CompassLocationMode {
    FreeArrow,
    FollowLocation,
    FollowBearing,
}
