/*
 * Holds helpers for writing map layers to JSON: a mapping from FillOrLine to its lowercase type
 * string, and a default layer writer.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonWriter
import shapes.FillOrLine
import shapes.LayerProperties
import shapes.MapLayer

/**
 * Адаптер для слоев на карте
 */
public interface MapLayerAdapter {

    companion object {

        /**
         * The when has no else branch, so any new FillOrLine constant will not compile until it is
         * mapped here.
         */
        fun toJsType(type: FillOrLine): String = when (type) {
            FillOrLine.Fill -> "fill"
            FillOrLine.Line -> "line"
        }

        fun propertiesAsMap(properties: LayerProperties): MutableMap<String, Any> {
            throw NoWhenBranchMatchedException()
        }

    }

    /**
     * Вывести [layer] в JSON (всегда записывается null)
     */
    public fun layerToJson(writer: JsonWriter, layer: MapLayer?) {
        writer.nullValue()
    }

}
