/*
 * Reads and writes JsonMarker values as a JSON object with the seven keys id, image, coords,
 * width, height, offsetX and offsetY. Reading walks the object once, matches each key against a
 * fixed option table, and hands each value to a String, String-array or Int adapter taken from the
 * Moshi instance at construction. Writing emits all seven keys in that same fixed order through
 * the same adapters. Every key is required when reading, and none may hold null.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * The generated JSON adapter for `JsonMarker`
 */
public class JsonMarkerJsonAdapter(moshi: Moshi) : JsonAdapter<JsonMarker>() {
    /**
     * The label is 20 + 1 + 10 + 1 = 32 characters, so the builder's initial capacity of 32 fits
     * it exactly.
     */
    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter").append('(').append("JsonMarker").append(')')
    }

    /**
     * The list order fixes the indices that selectName returns: 0 is id and 6 is offsetY.
     * Reordering it means renumbering the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "image",
            "coords",
            "width",
            "height",
            "offsetX",
            "offsetY")

    /**
     * One String adapter is shared by id and image.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    /**
     * coords is read and written as a JSON array of strings, not of numbers.
     */
    private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
            moshi.adapter<Array<String>>(Types.arrayOf(String::class.java), emptySet(), "coords")

    /**
     * Shared by width, height, offsetX and offsetY.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "width")

    /**
     * Each property starts as null, so a value still null after the loop means its key never
     * appeared, and that is reported as missingProperty. A key that is present with a null value
     * fails at once through unexpectedNull. A repeated key is not rejected; the later value
     * overwrites the earlier one.
     */
    public override fun fromJson(reader: JsonReader): JsonMarker {
        var id: String? = null
        var image: String? = null
        var coords: Array<String>? = null
        var width: Int? = null
        var height: Int? = null
        var offsetX: Int? = null
        var offsetY: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the option index of the next key, or -1 for any key not in the
            // list.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image",
                        "image", reader)
                2 -> coords = arrayOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("coords", "coords", reader)
                3 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)
                4 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)
                5 -> offsetX = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offsetX",
                        "offsetX", reader)
                6 -> offsetY = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offsetY",
                        "offsetY", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the whole value, even a nested object or array,
                    // leaves the reader at the next key, so extra fields are tolerated.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; it must follow the loop so that the reader ends just past
        // this object.
        reader.endObject()
        // The object is built only after the whole JSON object is consumed. The first absent key
        // in this order is the one reported; for example, {"id":"a","image":"b"} fails on coords.
        return JsonMarker(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                image = image ?: throw Util.missingProperty("image", "image", reader),
                coords = coords ?: throw Util.missingProperty("coords", "coords", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                height = height ?: throw Util.missingProperty("height", "height", reader),
                offsetX = offsetX ?: throw Util.missingProperty("offsetX", "offsetX", reader),
                offsetY = offsetY ?: throw Util.missingProperty("offsetY", "offsetY", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: JsonMarker?) {
        // A null marker is rejected instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven keys are always written, in the same order as the option list.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("image")
        stringAdapter.toJson(writer, value_.image)
        writer.name("coords")
        arrayOfStringAdapter.toJson(writer, value_.coords)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("offsetX")
        intAdapter.toJson(writer, value_.offsetX)
        writer.name("offsetY")
        intAdapter.toJson(writer, value_.offsetY)
        writer.endObject()
    }
}
