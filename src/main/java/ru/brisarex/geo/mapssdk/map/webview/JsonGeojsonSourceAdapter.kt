/*
 * Lets Moshi write a LocalDataSource by passing it to the shared sourceToJson function. The class
 * is also a MapSourceAdapter. Its read side always gives back null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import shapes.LocalDataSource

internal class JsonGeojsonSourceAdapter : JsonAdapter<LocalDataSource>(), MapSourceAdapter {
    // Sources are only written; reading them back is not supported.
    @FromJson
    override fun fromJson(reader: JsonReader): LocalDataSource? {
        return null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, source: LocalDataSource?) {
        // A null source is passed on unchanged to sourceToJson.
        sourceToJson(writer, source)
    }
}
