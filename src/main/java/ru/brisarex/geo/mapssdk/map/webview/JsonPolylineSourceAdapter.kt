/*
 * Lets Moshi write ShapeB values by passing them to the shared MapSourceAdapter routine. Reading
 * is not supported, and fromJson always yields null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import shapes.ShapeB

class JsonPolylineSourceAdapter : JsonAdapter<ShapeB>(), MapSourceAdapter {

    @FromJson
    override fun fromJson(reader: JsonReader): ShapeB? {
        return null // Cannot deserialize from Json
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ShapeB?) {
        // ShapeB is passed where sourceToJson expects a MapDataSource.
        sourceToJson(writer, value)
    }

}
