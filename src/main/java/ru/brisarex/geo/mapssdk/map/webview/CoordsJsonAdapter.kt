/*
 * Converts Coords to and from JSON objects. fromJson reads the two keys in any order, skips
 * unknown keys, and records in a bit mask which keys appeared, so it can choose between the plain
 * constructor and the default-filling one; toJson writes both keys every time.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CoordsJsonAdapter(moshi: Moshi) : JsonAdapter<Coords>() {
    /**
     * The index of each name here is the value selectName returns in fromJson, so 0 is lat and 1
     * is lng.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")
    /**
     * One primitive double adapter serves both fields.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "lat")

    @Volatile
    private var constructorRef: Constructor<Coords>? = null

    override fun toString(): String = buildString(28) { append("GeneratedJsonAdapter(Coords)") }

    override fun fromJson(reader: JsonReader): Coords {
        reader.beginObject()
        var localmLat = 0.0
        var localmLng = 0.0
        // Starts with every bit set, meaning every parameter still takes its default.
        var mask = -1
        while (reader.hasNext()) {
            // Unknown names give -1 and are skipped together with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for lat is rejected here instead of falling back to 0.0.
                    localmLat = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lat", "lat", reader)
                    mask =
                        mask and 1.inv() // clears bit 0: "lat" was read and needs no default
                }

                1 -> {
                    localmLng = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lng", "lng", reader)
                    mask =
                        mask and 0x2.inv() // clears bit 1: "lng" was read and needs no default
                }
            }
        }
        reader.endObject()
        // Example: if only lat is present, the mask ends as -2, and its set bit 1 makes the
        // synthetic constructor substitute 0.0 for lng.
        return when (mask) {
            // both fields were read, so no defaults are needed
            -4 -> Coords(localmLat, localmLng)
            // missing fields take their defaults through the synthetic default-arguments constructor
            else -> (this.constructorRef
                ?: Coords::class.java.getDeclaredConstructor(
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it })
                .newInstance(localmLat, localmLng, mask, null)

        }
    }

    override fun toJson(writer: JsonWriter, value_: Coords?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value_.lat)
        writer.name("lng")
        doubleAdapter.toJson(writer, value_.lng)
        writer.endObject()
    }
}
