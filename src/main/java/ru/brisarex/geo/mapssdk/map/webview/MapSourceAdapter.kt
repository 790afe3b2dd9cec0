/*
 * Provides a shared default for writing a map data source to JSON. A null source is written as a
 * JSON null value.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonWriter
import shapes.MapDataSource

public interface MapSourceAdapter {

    public fun sourceToJson(writer: JsonWriter, value: MapDataSource?) {
        if (value != null) {
            writer.beginObject()
            writer.name("id")
            // Сериализация данных источника не реализована
            throw NullPointerException()
        } else {
            writer.nullValue()
        }
    }

}
