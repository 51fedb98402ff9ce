/*
 * Converts Bounds to and from JSON with Moshi, passing each corner to the adapter Moshi supplies
 * for its type. Reading walks the object's keys once and keeps only the two known names. It then
 * checks at the end that both appeared. Writing emits both keys in a fixed order.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BoundsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Bounds>() {
  /**
   * selectName returns the index in this list, so 0 means northeast and 1 means southwest.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("northeast", "southwest")

  private val northeastAdapter: JsonAdapter<Northeast> =
      moshi.adapter<Northeast>(Northeast::class.java, emptySet(), "northeast")

  private val southwestAdapter: JsonAdapter<Southwest> =
      moshi.adapter<Southwest>(Southwest::class.java, emptySet(), "southwest")

  public override fun fromJson(reader: JsonReader): Bounds {
    var northeast: Northeast? = null
    var southwest: Southwest? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a corner fails here, before the missing-key check.
        0 -> northeast = northeastAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'northeast' was null at ${reader.path}")
        1 -> southwest = southwestAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'southwest' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader aligned for the next key, so
          // extra fields do not stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Bounds(
        northeast = northeast ?: throw JsonDataException("Required property 'northeast' missing at ${reader.path}"),
        southwest = southwest ?: throw JsonDataException("Required property 'southwest' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: Bounds?) {
    // Null input is refused here, and wrapping the adapter with nullSafe is the way to allow it.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("northeast")
    northeastAdapter.toJson(writer, value.northeast)
    writer.name("southwest")
    southwestAdapter.toJson(writer, value.southwest)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(Bounds)"
}
