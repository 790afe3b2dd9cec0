/*
 * Holds one map event read from JSON: the camera's bearing, zoom, scale, center and bounds, the
 * event's map and screen coordinates, its type, whether the user started it and a marker id. Every
 * field has a default, so absent keys still yield an event.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonEvent(
    @Json(name = "bearing")
    var bearing: Double = 0.0,

    @Json(name = "coords")
    var coords: Coords = Coords(0.0, 0.0),

    @Json(name = "uiCoords")
    var screenCoords: Array<Double> = arrayOf(0.0, 0.0),

    @Json(name = "type")
    var type: TypeJson = TypeJson.None,

    @Json(name = "userInitiated")
    var userInitiated: Boolean = false,

    @Json(name = "zoom")
    var zoom: Double = 0.0,

    @Json(name = "markerId")
    var markerId: String = "",

    @Json(name = "bounds")
    val bounds: MapBounds = MapBounds(),

    @Json(name = "scale")
    val scale: Double = 0.0,

    @Json(name = "center")
    val center: Coords = Coords(0.0, 0.0)
)
