/*
 * Lets Moshi write a LineLayer by passing it to the shared layerToJson function. The class is also
 * a MapLayerAdapter. Its read side always gives back null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import shapes.LineLayer

internal class JsonLineLayerAdapter : JsonAdapter<LineLayer>(), MapLayerAdapter {
    // Layers are only written; reading them back is not supported.
    @FromJson
    override fun fromJson(reader: JsonReader): LineLayer? {
        return null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, mapLayer: LineLayer?) {
        // A null layer is passed on unchanged to layerToJson.
        layerToJson(writer, mapLayer)
    }
}
