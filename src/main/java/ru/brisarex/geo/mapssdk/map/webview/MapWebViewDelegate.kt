/*
 * Implements a map view on top of MapWebView by turning Kotlin calls into JavaScript for a
 * page-side controller object and turning events from the location event bus back into typed
 * callbacks. Commands go out through runJsCommand, either as literal controller.* scripts with
 * user text passed through escapeJs or as prebuilt command objects. Heavier work such as image
 * conversion and JSON encoding runs on asyncRunner, and the consumer callback sends the command.
 * Marker images are registered with schemeHandler before a marker command is sent and dropped from
 * it on removal. Incoming events update a last move, zoom and rotate snapshot, replay stored
 * clusters, sources and layers after a style load, and then fan out to external listeners;
 * onCreate must run before touch handling.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import async.AsyncRunner
import app.events.LocationEventBus
import app.map.commands.MapCommand
import commands.MarkerIcon
import app.map.commands.ScriptCommand2
import app.map.commands.SetZoomCommand
import app.map.commands.ZoomInCommand
import app.map.commands.ZoomOutCommand
import app.map.config.MapConfigHolder
import app.map.config.UrlResolver
import converters.ByteArrayBase64Converter
import converters.MarkerImageConverter
import delegate.MapViewDelegate
import errors.ErrorDispatcher
import app.marker.AllResourcesLoadedEvent
import app.marker.ClusterClickedEvent
import app.marker.LoadEvent
import app.marker.LocationSettingsEvent
import app.marker.LocationStatusEvent
import event.MapViewEvent
import event.MarkerClickEvent
import app.marker.MoveEndEvent
import app.marker.MoveEvent
import app.marker.MoveStartEvent
import app.marker.RotateEndEvent
import app.marker.RotateEvent
import app.marker.RotateStartEvent
import app.marker.StyleLoadEvent
import app.marker.UnknownEvent
import app.marker.ZoomEndEvent
import app.marker.ZoomEvent
import app.marker.ZoomStartEvent
import execution.JsExecutionMode
import json.MarkersJsonConverter
import logging.Logger2
import app.map.model.CameraOptions
import app.map.model.LatLng2
import app.map.model.LatLngBounds
import app.map.model.MapCluster
import app.map.model.MapLocation
import model.MapMarker
import app.map.model.MapStyleBase
import app.map.model.MapViewState
import app.map.model.MarkerImage
import app.map.model.PositionBase
import app.map.model.ScreenLocation
import shapes.LocalDataSource
import shapes.MapDataSource
import shapes.MapLayer

/**
 * Both constructors require the injected collaborators, so the framework's standard (Context,
 * AttributeSet) inflation constructor is absent; that is what this lint suppression covers.
 */
@SuppressLint("ViewConstructor")
class MapWebViewDelegate : MapWebView, MapViewDelegate {

    /**
     * Created in onCreate; a touch event delivered before onCreate makes onTouchEvent throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var detector: GestureDetectorCompat

    /**
     * Last follow-mode values sent to the page; followBearing and followLocation compare against
     * these to skip repeated commands.
     */
    private var isFollowBearing = false
    private var isFollowLocation = false
    /**
     * Set only by setMyPositionIcon and never cleared in this class; read back through
     * isMyPositionVisible.
     */
    private var myPositionVisible = false
    /**
     * Mirrors the last value sent by enableZoomRotate and starts as true before any command is
     * sent.
     */
    private var zoomRotateEnabled = true

    /**
     * Mirror of the last enableDragPan call, exposed as isDragPanEnabled.
     */
    private var dragPanEnabled = true
    /**
     * Last location sent by setCurrentLocation, used to drop a repeated identical update.
     */
    private var currentLocation: MapLocation? = null
    /**
     * onMapEvent replays the items in these lists onto the map after a style load, and
     * removeSource, removeLayer and removeCluster delete from them.
     */
    private val mapDataSources = mutableListOf<MapDataSource>()
    private val mapLayers = mutableListOf<MapLayer>()
    private val clusters = mutableListOf<MapCluster>()
    /**
     * Set once an AllResourcesLoadedEvent arrives and never reset; style-load replay is skipped
     * until then.
     */
    private var allResourcesLoaded = false
    /**
     * The bearing, zoom, mapScale, mapBounds and centerCoordinates getters read from this, so they
     * return null, or the start zoom, until the matching event arrives.
     */
    private var lastEventsHolder = LastMapEventsHolder()

    /**
     * Compared in changeStyle, so selecting the style already shown sends no command.
     */
    private var currentStyle = MapConfigHolder.defaultConfig.style

    /**
     * Fallback for the zoom getter before any ZoomEvent arrives.
     */
    private val startZoomLvl = MapConfigHolder.defaultConfig.zoomLevel
    /**
     * Changed only through setCurrentLocationBaseColorHex and sent by setMyPositionIcon.
     */
    private var currentLocationBaseColorHex: String = "#2688EB"

    /**
     * Holds one entry per MapEventListener object, so setting a listener of a kind replaces the
     * previous one of that kind; each value gets every event and filters by type itself.
     */
    private val externalListeners = mutableMapOf<MapEventListener, Function1<MapViewEvent, Unit>>()

    /**
     * Source of all map events: onCreate subscribes onMapEvent, and subscribe and unsubscribe pass
     * external handlers straight through to it.
     */
    private val webViewEventBus: LocationEventBus
    private val asyncRunner: AsyncRunner
    private val imageConverter: MarkerImageConverter
    private val errorDispatcher: ErrorDispatcher
    private val propertiesMapAdapter: JsonPropertiesMapAdapter
    private val sourcesAndLayersAdapter: SourcesAndLayersAdapter
    private val markersToJsonConverter: MarkersJsonConverter
    private val logger: Logger2
    private val jsResultsConverter: JsResultsConverter
    private val byteArrayToBase64Converter: ByteArrayBase64Converter

    /**
     * Programmatic constructor; the parent receives only the context and urlResolver.
     */
    constructor(
        context: Context,
        webViewEventBus: LocationEventBus,
        asyncRunner: AsyncRunner,
        imageConverter: MarkerImageConverter,
        errorDispatcher: ErrorDispatcher,
        propertiesMapAdapter: JsonPropertiesMapAdapter,
        sourcesAndLayersAdapter: SourcesAndLayersAdapter,
        logger: Logger2,
        urlResolver: UrlResolver,
        markersToJsonConverter: MarkersJsonConverter,
        jsResultsConverter: JsResultsConverter,
        byteArrayToBase64Converter: ByteArrayBase64Converter
    ) : super(context, urlResolver) {
        this.webViewEventBus = webViewEventBus
        this.asyncRunner = asyncRunner
        this.imageConverter = imageConverter
        this.errorDispatcher = errorDispatcher
        this.propertiesMapAdapter = propertiesMapAdapter
        this.sourcesAndLayersAdapter = sourcesAndLayersAdapter
        this.logger = logger
        this.markersToJsonConverter = markersToJsonConverter
        this.jsResultsConverter = jsResultsConverter
        this.byteArrayToBase64Converter = byteArrayToBase64Converter
    }

    /**
     * Variant used when attributes are supplied; its field assignments match the other constructor
     * and must be kept in step when a dependency is added.
     */
    constructor(
        context: Context,
        attrs: AttributeSet,
        webViewEventBus: LocationEventBus,
        asyncRunner: AsyncRunner,
        imageConverter: MarkerImageConverter,
        errorDispatcher: ErrorDispatcher,
        propertiesMapAdapter: JsonPropertiesMapAdapter,
        sourcesAndLayersAdapter: SourcesAndLayersAdapter,
        logger: Logger2,
        urlResolver: UrlResolver,
        markersToJsonConverter: MarkersJsonConverter,
        jsResultsConverter: JsResultsConverter,
        byteArrayToBase64Converter: ByteArrayBase64Converter
    ) : super(context, attrs, urlResolver) {
        this.webViewEventBus = webViewEventBus
        this.asyncRunner = asyncRunner
        this.imageConverter = imageConverter
        this.errorDispatcher = errorDispatcher
        this.propertiesMapAdapter = propertiesMapAdapter
        this.sourcesAndLayersAdapter = sourcesAndLayersAdapter
        this.markersToJsonConverter = markersToJsonConverter
        this.logger = logger
        this.jsResultsConverter = jsResultsConverter
        this.byteArrayToBase64Converter = byteArrayToBase64Converter
    }


    /**
     * Keys for externalListeners; each object names one listener slot, and CommonEventListener
     * receives the translated MapViewState stream.
     */
    sealed class MapEventListener {
        object MapMove : MapEventListener()
        object Zoom : MapEventListener()
        object MarkerClick : MapEventListener()
        object ClusterClick : MapEventListener()
        object MapClick : MapEventListener()
        object MapLongClick : MapEventListener()
        object CommonEventListener : MapEventListener()
    }

    /**
     * Immutable; onMapEvent replaces it with a copy that changes only the field for the incoming
     * event type and keeps the other two.
     */
    data class LastMapEventsHolder(
        val move: MoveEvent? = null,
        val zoom: ZoomEvent? = null,
        val rotate: RotateEvent? = null
    )


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(onMapReady: () -> Unit) {
        initialize(onMapReady)
        isLongClickable = true
        /**
         * Routes every bus event through onMapEvent, which updates state before external listeners
         * run.
         */
        webViewEventBus.subscribe(::onMapEvent)

        /**
         * Pixels per density-independent unit; for example, at density 2.75 a press at x = 550 px
         * is sent as 200.
         */
        val scaleFactor = context.resources.displayMetrics.density

        /**
         * Only long presses are handled here; every event also reaches the WebView whenever the
         * detector reports it unhandled.
         */
        detector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // The map expects density-independent coordinates, not raw pixels
                val x = e.x.toDouble()
                val y = e.y.toDouble()
                runJsCommand(
                    MapCommand(
                        "controller.longTap([${x / scaleFactor},${y / scaleFactor}]);",
                        JsExecutionMode.SYNC_CALL
                    )
                )
            }
        })
    }

    override fun onDestroy() {
        // Image, cluster and source work all go through asyncRunner, so it is shut down before the
        // base class tears the view down.
        asyncRunner.shutdown()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first; the WebView gets the event whenever the detector
        // returns false.
        if (detector.onTouchEvent(event)) return true
        return super.onTouchEvent(event)
    }

    @SuppressLint("NewApi")
    private fun onMapEvent(e: MapViewEvent) {
        // Only the field that matches the event's type changes; any other event leaves the
        // snapshot as it is.
        lastEventsHolder = when (e) {
            is MoveEvent -> {
                lastEventsHolder.copy(move = e)
            }

            is RotateEvent -> {
                lastEventsHolder.copy(rotate = e)
            }

            is ZoomEvent -> {
                lastEventsHolder.copy(zoom = e)
            }

            else -> {
                lastEventsHolder
            }
        }
        // Replay happens only after AllResourcesLoadedEvent; an earlier StyleLoadEvent is ignored
        // here but still reaches the listeners below.
        when (e) {
            is AllResourcesLoadedEvent -> {
                allResourcesLoaded = true
            }

            else -> if (allResourcesLoaded) {
                if (e is StyleLoadEvent) {
                    // On a style load the stored items are sent again. Sources and layers are
                    // replayed only when both lists hold something, while stored clusters alone
                    // are enough. Sources go first so that layers can refer to them.
                    if ((mapLayers.isNotEmpty() && mapDataSources.isNotEmpty()) || clusters.isNotEmpty()) {
                        mapDataSources.forEach(::addMapDataSourceToMap)
                        mapLayers.forEach(::addLayerToMap)
                        clusters.forEach(::addClusterToMap)
                    }
                }
            }
        }

        // Dispatch iterates over a copy, so a listener that adds or removes listeners while
        // running does not cause ConcurrentModificationException on the live map.
        externalListeners
            .toMap()
            .toList()
            .map { it.second }
            .forEach { it.invoke(e) }
    }

    /**
     * Wraps a MapViewState callback. Events of four types are dropped, and each remaining event
     * becomes one state with a numeric type code and only the fields that event carries.
     */
    fun setMapCommonEventsListener(listener: Function1<MapViewState, Unit>) {
        externalListeners.put(
            MapEventListener.CommonEventListener,
            { mapViewEvent: MapViewEvent ->
                if (mapViewEvent is UnknownEvent
                    || mapViewEvent is AllResourcesLoadedEvent
                    || mapViewEvent is StyleLoadEvent
                    || mapViewEvent is LoadEvent
                ) {
                } else {
                    // The checks run top to bottom and the first match wins; for example, a
                    // ZoomEndEvent yields type 7 with zoom and mapScale filled, while bearing,
                    // center, bounds, marker id and click coordinates stay null.
                    listener.invoke(
                        MapViewState(
                            isUserInitiated = mapViewEvent.isUserInitiated,
                            // Numeric event type code expected by MapViewState
                            type = if (mapViewEvent is MoveEvent) {
                                when (mapViewEvent) {
                                    is MoveStartEvent -> 3
                                    is MoveEndEvent -> 4
                                    else -> 2
                                }
                            } else if (mapViewEvent is ClusterClickedEvent) {
                                14
                            } else if (mapViewEvent is LocationSettingsEvent) {
                                11
                            } else if (mapViewEvent is LocationStatusEvent) {
                                12
                            } else if (mapViewEvent is MarkerClickEvent) {
                                13
                            } else if (mapViewEvent is RotateEvent) {
                                when(mapViewEvent) {
                                    is RotateStartEvent -> 9
                                    is RotateEndEvent -> 10
                                    else -> 8
                                }
                            } else if (mapViewEvent is ZoomEvent) {
                                when(mapViewEvent) {
                                    is ZoomStartEvent -> 6
                                    is ZoomEndEvent -> 7
                                    else -> 5
                                }
                            } else {
                                // Any other event that passed the filter gets code 1.
                                1
                            },
                            zoom = if (mapViewEvent is ZoomEvent) (mapViewEvent).zoom else null,
                            bearing = if (mapViewEvent is RotateEvent) mapViewEvent.bearing else null,
                            center = if (mapViewEvent is LocationSettingsEvent) {
                                // Center and click coordinates come only from
                                // LocationSettingsEvent and LocationStatusEvent, the same two
                                // events that the click and long-click listeners use.
                                LatLng2(mapViewEvent.lat, mapViewEvent.lng)
                            } else if (mapViewEvent is LocationStatusEvent) {
                                LatLng2(mapViewEvent.lat, mapViewEvent.lng)
                            } else {
                                null
                            },
                            mapBounds = if (mapViewEvent is MoveEvent) mapViewEvent.bounds else null,
                            clickedMarkerId = if (mapViewEvent is MarkerClickEvent) mapViewEvent.markerId else null,
                            clickCoordinates = if (mapViewEvent is LocationSettingsEvent) {
                                mapViewEvent.screenLocation
                            } else if (mapViewEvent is LocationStatusEvent) {
                                mapViewEvent.screenLocation
                            } else {
                                null
                            },
                            mapScale = if (mapViewEvent is ZoomEvent) (mapViewEvent).scale else null,
                        )
                    )
                }
            },
        )
    }

    fun removeMapCommonEventsListener() {
        removeListener(MapEventListener.CommonEventListener)
    }

    fun setOnMapMoveListener(onMoveListener: (MapLocation, Double, LatLngBounds) -> Unit) {
        // Leaves at most one move listener, so a later call replaces the earlier callback.
        removeOnMapMoveListener()
        externalListeners.put(
            MapEventListener.MapMove,
            { mapEvent: MapViewEvent ->
                if (mapEvent is MoveEvent) {
                    // Called for each MoveEvent the bus delivers, with its centre, zoom and
                    // bounds.
                    onMoveListener.invoke(
                        MapLocation(mapEvent.lat, mapEvent.lng),
                        mapEvent.zoom,
                        mapEvent.bounds,
                    )
                }
            },
        )
    }

    fun removeOnMapMoveListener() {
        removeListener(MapEventListener.MapMove)
    }

    /**
     * A map tap is read from LocationSettingsEvent; the screen position passed on may be null.
     */
    fun setOnMapClickListener(onCLickListener: (MapLocation, ScreenLocation?) -> Unit) {
        externalListeners.put(
            MapEventListener.MapClick,
            { mapEvent: MapViewEvent ->
                if (mapEvent is LocationSettingsEvent) {
                    onCLickListener.invoke(
                        MapLocation(mapEvent.lat, mapEvent.lng),
                        mapEvent.screenLocation
                    )
                }
            },
        )
    }

    fun removeMapClickListener() {
        removeListener(MapEventListener.MapClick)
    }

    /**
     * Long taps are read from LocationStatusEvent, not directly from the gesture detector.
     */
    fun setOnMapLongClickListener(onCLickListener: (MapLocation, ScreenLocation?) -> Unit) {
        externalListeners.put(
            MapEventListener.MapLongClick,
            { mapEvent: MapViewEvent ->
                if (mapEvent is LocationStatusEvent) {
                    onCLickListener.invoke(
                        MapLocation(mapEvent.lat, mapEvent.lng),
                        mapEvent.screenLocation
                    )
                }
            },
        )
    }

    fun removeMapLongClickListener() {
        removeListener(MapEventListener.MapLongClick)
    }

    /**
     * Passes the clicked marker's id and the position carried by the event.
     */
    fun setOnMarkerClickListener(onCLickListener: (String, MapLocation) -> Unit) {
        externalListeners.put(
            MapEventListener.MarkerClick,
            { mapEvent: MapViewEvent ->
                if (mapEvent is MarkerClickEvent) {
                    onCLickListener.invoke(
                        mapEvent.markerId,
                        MapLocation(mapEvent.lat, mapEvent.lng)
                    )
                }
            },
        )
    }

    fun removeMarkerClickListener() {
        removeListener(MapEventListener.MarkerClick)
    }

    /**
     * Fires only on ZoomEndEvent, with the final zoom and scale; intermediate ZoomEvents are
     * ignored.
     */
    fun setOnZoomChangedListener(listener: (Double, Double) -> Unit) {
        removeZoomChangedListener()
        externalListeners.put(
            MapEventListener.Zoom,
            { mapEvent: MapViewEvent ->
                if (mapEvent is ZoomEndEvent) {
                    listener.invoke(mapEvent.zoom, mapEvent.scale)
                }
            },
        )
    }

    fun removeZoomChangedListener() {
        removeListener(MapEventListener.Zoom)
    }

    /**
     * Removing a key that has no entry leaves the map unchanged.
     */
    private fun removeListener(listener: MapEventListener) {
        externalListeners.remove(listener)
    }

    @SuppressLint("NewApi")
    fun addMarkers(markers: List<MapMarker>) {
        // Each marker goes through the single-marker addMarker on its own.
        markers.forEach { addMarker(it) }
    }

    fun addMarker(marker: MapMarker) {
        val imageHolder = marker.imageHolder
        val position = marker.alignment
        val loc = marker.location
        // The holder's value is cast to MarkerImage, so only the asset overload is reached from
        // here; any other type throws ClassCastException.
        addMarker(marker.id, loc, imageHolder.b as MarkerImage, position)
    }

    private fun addMarker(
        id: String,
        location: MapLocation,
        imageResId: Int,
        alignment: PositionBase,
    ) {
        // The resource is decoded in supplier. The consumer registers the image with schemeHandler
        // and sends the marker command only when a numeric id comes back; otherwise nothing is
        // drawn.
        asyncRunner.execute(
            supplier = { imageConverter.fromResource(imageResId, id, alignment) },
            consumer = { markerCommand: MarkerIcon ->
                schemeHandler.addMarker(id, markerCommand.image)?.let { markerId: Int ->
                    runJsCommand(MapCommand(location, markerCommand, markerId))
                }
            },
            onError = {
                errorDispatcher.dispatch(
                    "MapWebViewDelegate: failed to load asset $imageResId",
                    null
                )
                logger.log(
                    "MapWebViewDelegate: failed to load asset $imageResId",
                )
            },
        )
    }

    private fun addMarker(
        id: String,
        location: MapLocation,
        image: MarkerImage,
        alignment: PositionBase,
    ) {
        val asyncRunner = asyncRunner
        // Uses the same pipeline as the resource overload, but the image comes from the asset
        // described by MarkerImage and errors name that asset.
        val supplier = { imageConverter.fromAsset(image, id, alignment) }
        val consumer: (MarkerIcon) -> Unit = { markerCommand: MarkerIcon ->
            schemeHandler.addMarker(id, markerCommand.image)?.let { markerId: Int ->
                runJsCommand(MapCommand(location, markerCommand, markerId))
            }
        }
        val onError: (Exception) -> Unit = {
            errorDispatcher.dispatch(
                "MapWebViewDelegate: failed to load asset ${image.name}",
                null
            )
            logger.log(
                "MapWebViewDelegate: failed to load asset ${image.name}",
            )
        }
        asyncRunner.execute(supplier = supplier, consumer = consumer, onError = onError)
    }

    private fun addMarker(
        id: String,
        location: MapLocation,
        image: Bitmap,
        alignment: PositionBase,
    ) {
        // The icon size is the bitmap size in density-independent units, truncated, using the
        // system density rather than the view context's; for example, a 100 px wide bitmap at
        // density 3.0 becomes 33.
        asyncRunner.execute(
            supplier = {
                MarkerIcon(
                    id,
                    (image.width / Resources.getSystem().displayMetrics.density).toInt(),
                    (image.height / Resources.getSystem().displayMetrics.density).toInt(),
                    alignment,
                    image
                )
            },
            consumer = { markerCommand: MarkerIcon ->
                schemeHandler.addMarker(id, markerCommand.image)?.let { markerId: Int ->
                    runJsCommand(MapCommand(location, markerCommand, markerId))
                }
            },
            onError = {
                errorDispatcher.dispatch(
                    "MapWebViewDelegate: failed to load bitmap",
                    null
                )
                logger.log(
                    "MapWebViewDelegate: failed to load bitmap",
                )
            },
        )
    }

    fun removeMarker(id: String) {
        // The page removes the marker before schemeHandler drops its image; the id is escaped
        // because it sits inside a quoted JS string.
        runJsCommand(MapCommand("controller.removeMarker('${escapeJs(id)}');", JsExecutionMode.SYNC_CALL))
        schemeHandler.removeMarker(id)
    }

    override fun addCluster(cluster: MapCluster) {
        // Stored first so that the cluster is replayed after a style load, even if the send below
        // fails.
        clusters.add(cluster)
        addClusterToMap(cluster)
    }

    private fun addClusterToMap(cluster: MapCluster) {
        // Marker JSON is built in the async supplier with schemeHandler passed in. The JSON, id,
        // properties and name are escaped, while radius is inserted as a bare number.
        val supplier = { markersToJsonConverter.toBase64Json(cluster.markers, schemeHandler) }
        val consumer: (String) -> Unit = { markersData: String ->
            runJsCommand(
                MapCommand(
                    "controller.addCluster('${escapeJs(markersData)}', '${escapeJs(cluster.id)}', ${cluster.radius}, " +
                            "'${escapeJs(cluster.propertiesJson.toString())}', '${escapeJs(cluster.clusterName.toString())}');",
                    JsExecutionMode.SYNC_CALL
                )
            )
        }
        // A failure is reported and logged; the cluster stays in the clusters list and is sent
        // again on the next style load.
        val onError: (Exception) -> Unit = {
            errorDispatcher.dispatch("Не удалось загрузить кластер", null)
            logger.log("Не удалось загрузить кластер " + cluster.id)
        }
        asyncRunner.execute(
            supplier = supplier,
            consumer = consumer,
            onError = onError
        )
    }

    fun removeAllMarkers() {
        // schemeHandler.removeAll is called right after the command is queued; the clusters list
        // is not changed.
        runJsCommand(MapCommand("controller.removeAllMarkers();", JsExecutionMode.ASYNCHRONOUS))
        schemeHandler.removeAll()
    }

    /**
     * Both lists become JSON, then bytes, then base64 in the async supplier, and the two strings
     * are inserted between single quotes without escapeJs. Nothing is stored in mapDataSources or
     * mapLayers, so these items are not replayed on a style load.
     */
    fun addSourcesAndLayers(sources: List<MapDataSource>, layers: List<MapLayer>) {
        data class AddSourcesAndLayersAsyncResult(
            val sources: String,
            val layers: String
        )

        asyncRunner.execute(
            supplier = {
                AddSourcesAndLayersAsyncResult(
                    byteArrayToBase64Converter.convert(sourcesAndLayersAdapter.toJson(sources).toByteArray()),
                    byteArrayToBase64Converter.convert(sourcesAndLayersAdapter.toJson(layers).toByteArray())
                )
            },
            consumer = { addSourcesAndLayersAsyncResult: AddSourcesAndLayersAsyncResult ->
                val sourcesStr =
                    "controller.addSourcesAndLayers('${addSourcesAndLayersAsyncResult.sources}', '${addSourcesAndLayersAsyncResult.layers}');"
                runJsCommand(MapCommand(sourcesStr, JsExecutionMode.ASYNCHRONOUS))
            },
            onError = {
                errorDispatcher.dispatch("Не удалось добавить источники и слои", null)
                logger.log("Не удалось добавить источники и слои")
            },
        )
    }

    private fun addLayerToMap(layer: MapLayer) {
        TODO()
    }

    fun removeLayer(layerId: String) {
        // Stored layers with this id are dropped first, so a later style load does not re-add
        // them.
        mapLayers.removeAll { it.id == layerId }
        runJsCommand(MapCommand("controller.removeLayer('${escapeJs(layerId)}');", JsExecutionMode.SYNC_CALL))
    }

    fun removeSource(sourceId: String) {
        // Layers that use the source are removed one by one, each with its own command, before the
        // source itself, so no stored layer keeps pointing at a removed source.
        mapLayers.filter { it.sourceId == sourceId }.map(MapLayer::id).forEach(::removeLayer)
        mapDataSources.removeAll { it.id == sourceId }
        runJsCommand(MapCommand("controller.removeSource('${escapeJs(sourceId)}');", JsExecutionMode.SYNC_CALL))
    }

    /**
     * onSourceAdded defaults to doing nothing, and the style-load replay relies on that default so
     * stored sources are not added to the list twice.
     */
    private fun addMapDataSourceToMap(
        mapDataSource: MapDataSource,
        onSourceAdded: (MapDataSource) -> Unit = {}
    ) {
        when (mapDataSource) {
            is LocalDataSource -> TODO()
        }
    }

    fun addLayer(layer: MapLayer) {
        TODO()
    }

    fun addMapDataSource(mapDataSource: MapDataSource) {
        addMapDataSourceToMap(mapDataSource) { source ->
            mapDataSources.add(source)
        }
    }

    fun removeCluster(id: String) {
        // Every cluster with this id is matched, so clusters sharing one id all lose their marker
        // images and then leave the list together.
        runJsCommand(MapCommand("controller.removeCluster('${escapeJs(id)}');", JsExecutionMode.SYNC_CALL))
        clusters.filter { it.id == id }.forEach { cluster ->
            cluster.markers.forEach { marker -> schemeHandler.removeMarker(marker.id) }
        }
        clusters.removeAll { it.id == id }
    }

    override fun setZoom(
        zoom: Float,
        animated: Boolean
    ) {
        runJsCommand(SetZoomCommand(zoom, animated))
    }

    override fun setBearing(bearing: Float, animated: Boolean) {
        // Bearing and flag are written with Kotlin's toString, for example 90.0 and true.
        runJsCommand(MapCommand("controller.setBearing($bearing, $animated);", JsExecutionMode.ASYNCHRONOUS))
    }

    override fun setPadding(top: Double, left: Double, right: Double, bottom: Double, animated: Boolean) {
        runJsCommand(ScriptCommand2("controller.setPadding({top: $top, left: $left, right: $right, bottom: $bottom}, $animated);", JsExecutionMode.ASYNCHRONOUS))
    }

    /**
     * The flag is kept so that isZoomRotateEnabled can answer without asking the page.
     */
    override fun enableZoomRotate(boolean: Boolean) {
        zoomRotateEnabled = boolean
        runJsCommand(MapCommand("controller.enableZoomRotate($boolean);", JsExecutionMode.SYNC_CALL))
    }

    override fun zoomIn(zoom: Float, animated: Boolean) {
        runJsCommand(ZoomInCommand(zoom, animated))
    }

    override fun zoomOut(zoom: Float, animated: Boolean) {
        runJsCommand(ZoomOutCommand(zoom, animated))
    }

    override fun followBearing(following: Boolean) {
        // Repeating the current value sends nothing; the flag tracks only what this class last
        // sent.
        if (isFollowBearing == following) return
        isFollowBearing = following
        runJsCommand(MapCommand("controller.setFollowBearing($following);", JsExecutionMode.SYNC_CALL))
    }

    override fun followLocation(following: Boolean) {
        if (isFollowLocation == following) return
        isFollowLocation = following
        runJsCommand(MapCommand("controller.setFollowLocation($following);", JsExecutionMode.SYNC_CALL))
    }

    override fun setCurrentLocationHidden(visible: Boolean) {
        runJsCommand(MapCommand("controller.setCurrentLocationHidden($visible);", JsExecutionMode.ASYNCHRONOUS))
    }

    override fun subscribe(onEvent: (MapViewEvent) -> Unit) {
        // Handlers added here get raw bus events directly, separately from externalListeners.
        webViewEventBus.subscribe(onEvent)
    }

    override fun unsubscribe(onEvent: (MapViewEvent) -> Unit) {
        webViewEventBus.unsubscribe(onEvent)
    }

    fun setMinMaxZoom(minWork: Float, maxWork: Float) {
        runJsCommand(MapCommand("controller.setMinMaxZoom($minWork, $maxWork);", JsExecutionMode.ASYNCHRONOUS))
    }

    fun setCenter(mapLocation: MapLocation, animated: Boolean) {
        // Keeps the location's bearing and passes no pixel offset.
        flyTo(LatLng2(mapLocation.lat, mapLocation.lng), animated, null, CameraOptions(mapLocation.bearing))
    }

    fun flyTo(latLon: LatLng2, animated: Boolean, carDirectionOffsetInPixels: Int?, cameraOptions: CameraOptions) {
        runJsCommand(MapCommand(latLon, animated, carDirectionOffsetInPixels, cameraOptions))
    }

    fun setCenterWithZoom(mapLocation: MapLocation, zoom: Float, animated: Boolean) {
        // Same as setCenter, except that the zoom is added to the camera options.
        flyTo(
            LatLng2(mapLocation.lat, mapLocation.lng),
            animated,
            null,
            CameraOptions(mapLocation.bearing, zoom)
        )
    }

    fun setCurrentLocation(mapLocation: MapLocation) {
        // Repeated locations that compare equal are dropped.
        if (currentLocation == mapLocation) {
            return
        }
        currentLocation = mapLocation
        // Coordinates go longitude first; for example, lat 55.7 and lng 37.6 are sent as [37.6,
        // 55.7].
        runJsCommand(
            MapCommand(
                "controller.setCurrentLocation([${mapLocation.lng}, ${mapLocation.lat}], ${mapLocation.bearing}, ${mapLocation.accuracy}, null);",
                JsExecutionMode.ASYNCHRONOUS
            )
        )
    }

    fun enableDragPan(enable: Boolean) {
        dragPanEnabled = enable
        runJsCommand(MapCommand("controller.enableDragPan($enable);", JsExecutionMode.SYNC_CALL))
    }

    val isDragPanEnabled: Boolean get() = dragPanEnabled

    fun setMyPositionIcon() {
        myPositionVisible = true
        // Sends the current colour, which is the default if setCurrentLocationMarkerColor was
        // never called.
        runJsCommand(MapCommand(currentLocationBaseColorHex))
    }

    fun changeStyle(style: MapStyleBase) {
        if (style == currentStyle) return
        // The new style is stored before the command is sent; when the page later reports
        // StyleLoadEvent, onMapEvent replays the stored items.
        currentStyle = style
        runJsCommand(MapCommand("controller.changeStyle('${escapeJs(style.name.toString())}');", JsExecutionMode.ASYNCHRONOUS))
    }

    fun setCurrentLocationMarkerColor(hex: String) {
        setCurrentLocationBaseColorHex(hex)
    }

    private fun setCurrentLocationBaseColorHex(value: String) {
        // Setting the same colour sends nothing, including the default value before any change.
        if (currentLocationBaseColorHex != value) {
            currentLocationBaseColorHex = value
            runJsCommand(MapCommand(value))
        }
    }

    fun setNextPadding(
        top: Double,
        left: Double,
        right: Double,
        bottom: Double,
    ) {
        // Unlike setPadding, this takes no animated flag and is sent as a MapCommand.
        runJsCommand(MapCommand("controller.setNextPadding({top: $top, left: $left, right: $right, bottom: $bottom});", JsExecutionMode.ASYNCHRONOUS))

    }

    override fun fitBounds(northWest: LatLng2, southEast: LatLng2, animated: Boolean) {
        // The corners are reordered into a south-west and north-east pair, longitude first; for
        // example, north-west (lat 56, lng 37) and south-east (lat 55, lng 38) become [[37,
        // 55],[38, 56]].
        runJsCommand(MapCommand("controller.fitBounds([[${northWest.lng}, ${southEast.lat}],[${southEast.lng}, ${northWest.lat}]], $animated);", JsExecutionMode.ASYNCHRONOUS))
    }

    fun moveMarker(id: String, location: MapLocation, isAnimated: Boolean, duration: Double) {
        // The id is escaped, and the flag and duration are sent as quoted strings, for example
        // 'true' and '0.5'.
        runJsCommand(
            MapCommand("controller.moveMarker('${escapeJs(id)}', [${location.lng}, ${location.lat}], '$isAnimated', '$duration');", JsExecutionMode.SYNC_CALL)
        )
    }

    /**
     * Null until the first RotateEvent.
     */
    val bearing: Double? get() = lastEventsHolder.rotate?.bearing

    /**
     * Falls back to the configured start zoom until a ZoomEvent arrives.
     */
    val zoom: Double? get() = lastEventsHolder.zoom?.zoom ?: startZoomLvl

    val mapScale: Double? get() = lastEventsHolder.zoom?.scale

    val mapBounds: LatLngBounds? get() = lastEventsHolder.move?.bounds

    /**
     * Built from the centre of the last MoveEvent; null before any move.
     */
    val centerCoordinates: LatLng2? get() = lastEventsHolder.move?.let {
        LatLng2(
            it.lat,
            it.lng
        )
    }

    /**
     * The point is sent as given, with no density scaling. onResult runs only if the page result
     * converts; otherwise no callback happens.
     */
    fun getCoordinates(point: ScreenLocation, onResult: (ScreenLocation, MapLocation) -> Unit) {
        runJsCommand(
            MapCommand(
                "controller.getCoordinates([${point.x},${point.y}]);",
                JsExecutionMode.SYNC_CALL
            ) { jsRes: String ->
                val jsResult = jsResultsConverter.convertToJsResultGetCoordinates(jsRes)
                if (jsResult != null) {
                    onResult.invoke(point, MapLocation(lat = jsResult.lat, lng = jsResult.lng))
                }
            }
        )
    }

    fun getScreenCoordinates(latLon: LatLng2, onResult: (LatLng2, ScreenLocation) -> Unit) {
        // Coordinates are sent longitude first; as with getCoordinates, an unconvertible result
        // means onResult is never called.
        runJsCommand(MapCommand("controller.getScreenCoordinates([${latLon.lng},${latLon.lat}]);", JsExecutionMode.SYNC_CALL) { jsRes: String ->
            val jsResult = jsResultsConverter.convertToJsResultScreenLocation(jsRes)
            if (jsResult != null) {
                onResult.invoke(latLon, ScreenLocation(x = jsResult.x, y = jsResult.y))
            }
        })
    }

    fun hidePopUp(markerId: String) {
        runJsCommand(MapCommand("controller.hidePopup('${escapeJs(markerId)}');", JsExecutionMode.SYNC_CALL))
    }

    fun showPopUp(markerId: String, content: String) {
        // Both the marker id and the popup content are escaped, so content with quotes or line
        // breaks stays inside one string literal.
        runJsCommand(ScriptCommand2("controller.displayPopup('${escapeJs(markerId)}', '${escapeJs(content)}');", JsExecutionMode.SYNC_CALL))
    }

    private fun escapeJs(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<' -> sb.append("\\u003C")
                '>' -> sb.append("\\u003E")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') sb.append(String.format("\\u%04X", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    fun removeClusterClickListener() {
        removeListener(MapEventListener.ClusterClick)
    }

    fun setOnClusterClickListener(onCLickListener: (MapLocation) -> Unit) {
        // A cluster click passes only the clicked position.
        externalListeners.put(
            MapEventListener.ClusterClick,
            { mapEvent: MapViewEvent ->
                if (mapEvent is ClusterClickedEvent) {
                    onCLickListener.invoke(
                        MapLocation(mapEvent.lat, mapEvent.lng)
                    )
                }
            },
        )
    }

    val isMyPositionVisible: Boolean get() = myPositionVisible


    val currentLocationMarkerColor: String get() = currentLocationBaseColorHex

    override fun isZoomRotateEnabled(): Boolean {
        return zoomRotateEnabled
    }


    fun setDriveMode(enable: Boolean) {
        // No state is kept for drive mode, so this class has no getter for it.
        runJsCommand(MapCommand("controller.setDriveMode($enable);", JsExecutionMode.SYNC_CALL))
    }


}
