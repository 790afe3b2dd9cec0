/*
 * Turns a string-keyed property map into JSON text through the Moshi instance's raw Map adapter.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

class JsonPropertiesMapAdapter(private val moshi: Moshi) {
    fun toJson(map: Map<String, Any>): String {
        val adapter: JsonAdapter<Map<*, *>> = moshi.adapter(Map::class.java)
        return adapter.toJson(map)
    }
}
