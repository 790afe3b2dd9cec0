/*
 * Reads and writes JsonEvent objects for Moshi. Reading walks the object's keys, hands each known
 * value to a shared child adapter and records which properties arrived in a bit mask. That mask
 * chooses between the plain constructor and Kotlin's default-filling constructor, which is looked
 * up by reflection once and then cached. Writing always emits all ten keys in a fixed order.
 */
package ru.brisarex.geo.mapssdk.map.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class JsonEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JsonEvent>() {
  /**
   * The order of these names sets the indices that selectName returns in fromJson, so 0 is bearing
   * and 9 is center; reordering them without changing the when branches would route values to the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bearing", "coords", "uiCoords",
      "type", "userInitiated", "zoom", "markerId", "bounds", "scale", "center")

  /**
   * One Double adapter serves bearing, zoom and scale.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "bearing")

  /**
   * Shared by the coords and center properties.
   */
  private val coordsAdapter: JsonAdapter<Coords> = moshi.adapter(Coords::class.java, emptySet(),
      "coords")

  /**
   * The element type is the boxed Double, matching the Kotlin Array<Double> property rather than a
   * primitive double array.
   */
  private val arrayOfDoubleAdapter: JsonAdapter<Array<Double>> =
      moshi.adapter(Types.arrayOf(Double::class.javaObjectType), emptySet(), "screenCoords")

  private val typeJsonAdapter: JsonAdapter<TypeJson> = moshi.adapter(TypeJson::class.java,
      emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "userInitiated")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "markerId")

  private val mapBoundsAdapter: JsonAdapter<MapBounds> = moshi.adapter(MapBounds::class.java,
      emptySet(), "bounds")

  /**
   * Holds the reflective default-argument constructor after its first lookup; two threads may both
   * look it up, and either result works the same.
   */
  @Volatile
  private var constructorRef: Constructor<JsonEvent>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("JsonEvent").append(')') }

  override fun fromJson(reader: JsonReader): JsonEvent {
    // The primitive-backed properties start at non-null values because the reflective constructor
    // takes primitive parameters, and a null there would fail to unbox even when the mask tells it
    // to use the default.
    var bearing: Double? = 0.0
    var coords: Coords? = null
    var screenCoords: Array<Double>? = null
    var type: TypeJson? = null
    var userInitiated: Boolean? = false
    var zoom: Double? = 0.0
    var markerId: String? = null
    var bounds: MapBounds? = null
    var scale: Double? = 0.0
    var center: Coords? = null
    // All bits start set, and reading property i clears bit i. Reading bearing clears bit 0 with
    // 0xfffffffe, and center clears bit 9 with 0xfffffdff. A repeated key overwrites the value and
    // clears the same bit again.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key and its whole value are skipped, so extra fields from the sender are
          // ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A key that is present with an explicit JSON null throws instead of falling back to the
          // default.
          bearing = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearing",
              "bearing", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          coords = coordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coords", "coords",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          screenCoords = arrayOfDoubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "screenCoords", "uiCoords", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          type = typeJsonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          userInitiated = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "userInitiated", "userInitiated", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          zoom = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zoom", "zoom", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          markerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("markerId",
              "markerId", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          bounds = mapBoundsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bounds",
              "bounds", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          scale = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scale", "scale",
              reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          center = coordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("center", "center",
              reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is the all-ones start with the low ten bits cleared, one bit per property. For
    // example, input with only type and zoom leaves 0xffffffd7 (bits 3 and 5 cleared) and takes
    // the reflective path below.
    if (mask0 == 0xfffffc00.toInt()) {
      // Every property was read, so the primary constructor can be called directly.

      @Suppress(
          "UNCHECKED_CAST",
      )
      // The !! checks cannot fail here, because a bit is cleared only after its value was read as
      // non-null.
      return JsonEvent(
          bearing!!,
          coords!!,
          screenCoords!!,
          type!!,
          userInitiated!!,
          zoom!!,
          markerId!!,
          bounds!!,
          scale!!,
          center!!,
      )
    }

    // Some properties were missing: the synthetic constructor fills in defaults per the mask.
    @Suppress(
        "UNCHECKED_CAST",
        "RedundantNullableReturnType",
    )
    // Read into a local so the volatile field is loaded once per call.
    var localConstructor = constructorRef
    if (localConstructor == null) {

      // Looked up once and cached.
      localConstructor = JsonEvent::class.java.getDeclaredConstructor(
          Double::class.javaPrimitiveType,
          Coords::class.java,
          Array<Double>::class.java,
          TypeJson::class.java,
          Boolean::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          String::class.java,
          MapBounds::class.java,
          Double::class.javaPrimitiveType,
          Coords::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also {
          // The constructor's parameters are the ten property types, then the Int mask and the
          // DefaultConstructorMarker.
          constructorRef = it }
    }
    // Kotlin's default-argument constructor substitutes the declared default for every parameter
    // whose mask bit is still set and ignores the value passed in that position.
    return localConstructor.newInstance(
        bearing,
        coords,
        screenCoords,
        type,
        userInitiated,
        zoom,
        markerId,
        bounds,
        scale,
        center,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  /**
   * The screenCoords property is written under its JSON name uiCoords, matching what fromJson
   * reads.
   */
  override fun toJson(writer: JsonWriter, value_: JsonEvent?) {
    if (value_ == null) {
      // A null event cannot be written by this adapter itself; the message points to nullSafe()
      // for that case.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bearing")
    doubleAdapter.toJson(writer, value_.bearing)
    writer.name("coords")
    coordsAdapter.toJson(writer, value_.coords)
    writer.name("uiCoords")
    arrayOfDoubleAdapter.toJson(writer, value_.screenCoords)
    writer.name("type")
    typeJsonAdapter.toJson(writer, value_.type)
    writer.name("userInitiated")
    booleanAdapter.toJson(writer, value_.userInitiated)
    writer.name("zoom")
    doubleAdapter.toJson(writer, value_.zoom)
    writer.name("markerId")
    stringAdapter.toJson(writer, value_.markerId)
    writer.name("bounds")
    mapBoundsAdapter.toJson(writer, value_.bounds)
    writer.name("scale")
    doubleAdapter.toJson(writer, value_.scale)
    writer.name("center")
    coordsAdapter.toJson(writer, value_.center)
    writer.endObject()
  }
}
