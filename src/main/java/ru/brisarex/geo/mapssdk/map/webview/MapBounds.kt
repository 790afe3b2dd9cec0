/*
 * A bounding box made of two corner Coords, keyed _sw and _ne in JSON; each corner defaults to
 * Coords().
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class MapBounds(
    @Json(name = "_sw")
    public val southwest: Coords = Coords(),
    @Json(name = "_ne")
    public val northeast: Coords = Coords(),
)
