/*
 * Lets Moshi handle CircleSource, both as a JsonAdapter and through its @FromJson and @ToJson
 * methods, and leaves all writing to sourceToJson from MapSourceAdapter.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import shapes.CircleSource

/**
 * Reads every circle source as null and writes it through [MapSourceAdapter.sourceToJson].
 */
class JsonCircleSourceAdapter: JsonAdapter<CircleSource>(), MapSourceAdapter {
    @FromJson
    override fun fromJson(reader: JsonReader): CircleSource? {
        return null
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value_: CircleSource?) {
        // A null value is passed on as well, so sourceToJson decides how null is written.
        sourceToJson(writer, value_)
    }
}
