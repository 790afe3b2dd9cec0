/*
 * Reads and writes MapBounds as a JSON object whose _sw and _ne values go through Moshi's Coords
 * adapter. Both properties have defaults, so fromJson records in a bit mask which keys it saw.
 * When both were seen, it calls the constructor directly. When either is missing, it builds the
 * object through the class's defaults constructor, which it finds by reflection and caches.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The generated JSON adapter for `MapBounds`
 */
public class MapBoundsJsonAdapter(moshi: Moshi) : JsonAdapter<MapBounds>() {
    /**
     * The label is 20 + 1 + 9 + 1 = 31 characters, matching the builder capacity.
     */
    public override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter").append('(').append("MapBounds").append(')')
    }

    /**
     * Index 0 is _sw, for southwest, and index 1 is _ne, for northeast.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_sw", "_ne")

    private val coordsAdapter: JsonAdapter<Coords> = moshi.adapter<Coords>(Coords::class.java,
            emptySet(), "southwest")

    @Volatile
    private var constructorRef: Constructor<MapBounds>? = null

    public override fun fromJson(reader: JsonReader): MapBounds {
        var southwest: Coords? = null
        var northeast: Coords? = null
        // Every bit starts set. Clearing bit 0 or bit 1 records that southwest or northeast was
        // read, and any bit still set tells the defaults constructor to fill in that parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    southwest = coordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("southwest",
                            "_sw", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    northeast = coordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("northeast",
                            "_ne", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, so it means both keys were read. If only _sw
        // arrives, the mask is -2 and the reflective path supplies the default northeast.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return MapBounds(
                southwest = southwest!!,
                northeast = northeast!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<MapBounds> = this.constructorRef ?:
            MapBounds::class.java.getDeclaredConstructor(Coords::class.java, Coords::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments are the two values (null where absent), the mask, and null for the marker
            // parameter. An absent Coords passed as null is replaced by its default because its
            // bit is still set.
            return localConstructor.newInstance(southwest, northeast, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: MapBounds?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both corners are always written, _sw first and then _ne.
        writer.beginObject()
        writer.name("_sw")
        coordsAdapter.toJson(writer, value_.southwest)
        writer.name("_ne")
        coordsAdapter.toJson(writer, value_.northeast)
        writer.endObject()
    }
}
