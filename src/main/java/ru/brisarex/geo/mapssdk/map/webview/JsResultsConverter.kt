/*
 * Parses JSON strings into coordinate and screen-location result objects through adapters fetched
 * from the shared Moshi instance on every call; a JSON null gives null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.Moshi
import ru.brisarex.geo.mapssdk.map.webview.js.JsResultGetCoordinates
import ru.brisarex.geo.mapssdk.map.webview.js.JsResultScreenLocation

class JsResultsConverter(
    private val moshi: Moshi
) {
    fun convertToJsResultGetCoordinates(json: String): JsResultGetCoordinates? {
        return moshi.adapter(JsResultGetCoordinates::class.java).fromJson(json)
    }
    fun convertToJsResultScreenLocation(json: String): JsResultScreenLocation? {
        return moshi.adapter(JsResultScreenLocation::class.java).fromJson(json)
    }
}
