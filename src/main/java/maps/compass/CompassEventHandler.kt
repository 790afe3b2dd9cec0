/*
 * Three singleton handlers decide how a map event updates an optional CompassView. ROTATE follows
 * every rotation, ROTATE_TO_LAST follows only user-initiated rotations and otherwise reuses the
 * value written before, and NO_OP ignores all events. Both rotating handlers negate the bearing,
 * so a bearing of 90 reaches the view as -90f.
 */
package maps.compass

import app.marker.MapEvent
import app.marker.RotateEvent
import handlers.EventHandler
import ru.pelraro.maps.sdk.views.CompassView

/**
 * Enumerates known implementations of [EventHandler] for the custom Compass view.
 */
sealed class CompassEventHandler : EventHandler<CompassView?>() {

	object ROTATE : CompassEventHandler() {
		override fun handle(
			event: MapEvent,
			context: CompassView?
		) {
			if (event is RotateEvent) {
				val rotateByValue = -event.bearing.toFloat()

				context?.apply {
					a = rotateByValue
					f.c(rotateByValue)
				}
			}
		}
	}

	object NO_OP : CompassEventHandler() {

		override fun handle(
			event: MapEvent,
			context: CompassView?
		) {
		}
	}

	object ROTATE_TO_LAST : CompassEventHandler() {

		override fun handle(
			event: MapEvent,
			context: CompassView?
		) {
			if (event is RotateEvent && event.isUserInitiated) {
				context?.let {
					(-event.bearing.toFloat()).let { bearing ->
						it.a = bearing
						it.f.c(bearing)
					}
				}

				context?.e?.c(-event.bearing.toFloat())

			} else {

				// For any other event, the value last written to a is passed to e.c. If a is null,
				// nothing happens.
				context?.let { view ->
					view.a?.let {
						view.e.c(it)
					}
				}
			}
		}
	}
}
