/*
 * Converts a Polyline to and from a JSON object holding one string field, points, through Moshi's
 * streaming reader and writer. Reading matches each key against a prebuilt options table, hands
 * the value to a String adapter taken from the Moshi instance, and skips every other key; writing
 * emits that single field under the same name.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PolylineJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Polyline>() {
  private val options: JsonReader.Options = JsonReader.Options.of("points")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "points")

  public override fun fromJson(reader: JsonReader): Polyline {
    var points: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for points and -1 for any other key; if points appears twice, the
      // later value overwrites the earlier.
      when (reader.selectName(options)) {
        0 -> points = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'points' was null at " + reader.path)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An explicit null is rejected while reading, but a missing key is only detected here, after
    // the whole object has been consumed.
    return Polyline(
        points = points ?: throw JsonDataException("Required property 'points' missing at " + reader.path)
    )
  }

  public override fun toJson(writer: JsonWriter, value: Polyline?) {
    // This adapter handles non-null values only, so a nullable Polyline must go through
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("points")
    stringAdapter.toJson(writer, value.points)
    writer.endObject()
  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("Polyline").append(')') }
}
