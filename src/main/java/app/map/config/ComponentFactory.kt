/*
 * Builds one map component chosen by kind from the state held in MapComponents, and each invoke
 * call constructs a new object. Most branches pass components.handler into the new object. Kind 1
 * also reads the location controller and the marker event bus, and kind 4 reads the location event
 * bus and the location controller. Kind 2 and the fallback branch run the same JSON setup, a fresh
 * converter plus an adapter for JsonEvent, and differ only in the wrapper they return.
 */
package app.map.config

import O9.I_2
import O9.L_2
import P9.a_2
import app.events.LoopEventBus
import app.events.ThreadEventBus
import app.execution.ExecutorRunner
import app.intent.IntentLauncherHost
import app.lifecycle.LifecycleListener
import app.location.LocationMode
import app.location.MyLocationController
import app.location.MyLocationPresenter
import app.map.commands.MapEventBridge
import app.map.model.LoopEventFilter
import app.map.model.ThreadEventFilter
import app.marker.MarkerManager
import app.render.RenderQueue
import app.services.ServiceLocator
import app.support.KeyedFactory
import app.util.MultiPurposeHelper
import app.webview.JsonEventDispatcher
import kotlin.jvm.internal.Lambda
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter

/**
 * Создаёт компоненты карты на основе [MapComponents].
 * Создаваемый объект выбирается по [kind].
 */
class ComponentFactory(
    val components: MapComponents,
    val kind: Int,
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        // Any kind outside 0 to 6, including negative values, falls into the last branch, so an
        // unexpected value yields a JsonEventDispatcher rather than an exception.
        return when (kind) {
            0 -> ExecutorRunner(components._executorService, components.handler)

            1 -> {
                val locationController = components.locationController
                // The listener is assembled here from new helper instances rather than taken from
                // components, so each MarkerManager gets its own.
                val listener = LifecycleListener(MultiPurposeHelper(), KeyedFactory(1), RenderQueue())
                val launcherHost = IntentLauncherHost(28)
                val eventBus = components.markerEventBus
                MarkerManager(locationController, listener, launcherHost, eventBus, ServiceLocator(29))
            }

            2 -> {
                // MapEventBridge takes the handler from components and gets its own converter and adapter.
                val converter = MapJsonEventConverter()
                // h is called on the builder before the builder is passed to L_2, so that
                // configuration is in place when the JsonEvent adapter is created.
                val builder = MapComponents.jsonFactory().d()
                builder.h(I_2(a_2()))
                val adapter = L_2(builder).a(JsonEvent::class.java)
                MapEventBridge(converter, adapter, components.handler)
            }

            3 -> LoopEventBus(components.handler, LoopEventFilter.DEFAULT)

            4 -> MyLocationPresenter(components.locationEventBus, components.locationController)

            5 -> MyLocationController(components.handler, LocationMode.None)

            6 -> ThreadEventBus(components.handler, ThreadEventFilter.DEFAULT)

            else -> {
                // Same steps as kind 2; only the returned wrapper differs.
                val converter = MapJsonEventConverter()
                val builder = MapComponents.jsonFactory().d()
                val kotlinFactory = a_2()
                builder.h(I_2(kotlinFactory))
                val adapter = L_2(builder).a(JsonEvent::class.java)
                JsonEventDispatcher(converter, adapter, components.handler)
            }
        }
    }
}
