/*
 * Enum of map event types read from JSON; Moshi maps each camel-case wire string, such as
 * "moveStart", to its constant through @Json. None has no @Json name, so it matches only the
 * literal string "None".
 */
package ru.brisarex.geo.mapssdk.map.webview;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum TypeJson {
    None,
    @Json(name = "move")
    Move,
    @Json(name = "moveStart")
    MoveStart,
    @Json(name = "moveEnd")
    MoveEnd,
    @Json(name = "zoom")
    Zoom,
    @Json(name = "zoomStart")
    ZoomStart,
    @Json(name = "zoomEnd")
    ZoomEnd,
    @Json(name = "rotate")
    Rotate,
    @Json(name = "rotateStart")
    RotateStart,
    @Json(name = "rotateEnd")
    RotateEnd,
    @Json(name = "touch")
    Touch,
    @Json(name = "clickOnMarker")
    OnMarkerClicked,
    @Json(name = "clickOnCluster")
    OnClusterClicked,
    @Json(name = "allResourcesLoaded")
    AllResourcesLoaded,
    @Json(name = "longPress")
    LongPress,
    @Json(name = "load")
    Load,
    @Json(name = "styleLoad")
    StyleLoad
}
