/*
 * Describes a marker as JSON: its id, image string, coordinates held as strings, and integer size
 * and offsets. No field has a default, so every key must be present.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonMarker(
    @Json(name = "id")
    val id: String,

    @Json(name = "image")
    val image: String,

    @Json(name = "coords")
    val coords: Array<String>,

    @Json(name = "width")
    val width: Int,

    @Json(name = "height")
    val height: Int,

    @Json(name = "offsetX")
    val offsetX: Int,

    @Json(name = "offsetY")
    val offsetY: Int
)
