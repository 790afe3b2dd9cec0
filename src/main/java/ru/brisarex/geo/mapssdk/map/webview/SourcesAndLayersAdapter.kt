/*
 * Turns a mixed list into JSON text through the Moshi instance's raw List adapter, writing each
 * element with whatever adapter Moshi finds for it.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

class SourcesAndLayersAdapter(private val moshi: Moshi) {
    fun toJson(list: List<Any>): String {
        val adapter: JsonAdapter<List<*>> = moshi.adapter(List::class.java)
        return adapter.toJson(list)
    }
}
