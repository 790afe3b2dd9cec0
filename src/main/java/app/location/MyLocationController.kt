/*
 * Keeps a my-location button's image and a follow mode in step with location updates and
 * user-started map events. onLocationChanged clears the button's progress state and sets its image
 * from the f or g pair by mode when e is set, and records coordinates. onLocationEvent sets the h
 * image, sets mode 3 and stops the follower, only while e is clear.
 */
package app.location

import app.events.LocationEventBus
import app.map.MapViewDelegate
import app.map.model.MapLocation
import app.marker.LocationSettingsEvent
import app.marker.LocationStatusEvent
import app.marker.MapEvent
import app.marker.MoveEvent
import ru.pelraro.maps.sdk.views.MyLocationButton

class MyLocationController(
    val locationEventBus: LocationEventBus,
    val myLocationBtnEventBus: MyLocationButtonEventBus,
) {
    var button: MyLocationButton? = null
    // режим кнопки: 3 — слежение отключено пользователем
    var mode = 1
    var lastLocation: MapLocation? = null

    var followPending = false
    var follower: MapViewDelegate? = null

    fun onLocationChanged(newLoc: MapLocation) { // изменились координаты пользователя
        button?.let { btn ->
            if (btn.e) {
                btn.setInProgress(false)
                if (mode == 2) {
                    btn.setImageResource(btn.a(btn.f.first, btn.f.second))
                } else {
                    btn.setImageResource(btn.a(btn.g.first, btn.g.second))
                }
            }
        }
        // A location missing either coordinate leaves lastLocation unchanged.
        if (newLoc.lat != null && newLoc.lng != null) {
            if (lastLocation != newLoc) {
                lastLocation = newLoc
            }

        }
    }


    fun onLocationEvent(event: MapEvent) { // событие карты, начатое пользователем
        // Any other event type, or one not started by the user, returns here.
        if (event !is MoveEvent && event !is LocationSettingsEvent && event !is LocationStatusEvent || !event.isUserInitiated()) {
            return
        }
        val btn = button
        if (btn != null && !btn.e) {
            btn.setImageResource(btn.a(btn.h.first, btn.h.second))
            mode = 3
            follower?.followLocation(false)
        }
    }
}
