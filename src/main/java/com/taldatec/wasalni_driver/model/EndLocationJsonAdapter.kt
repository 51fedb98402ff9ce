/*
 * Reads and writes an EndLocation as a JSON object with lat and lng numbers. fromJson collects
 * both coordinates in any order, ignores other keys, and builds the object only when both are
 * present. toJson writes lat first, then lng.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EndLocationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EndLocation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

  /**
   * One adapter serves both coordinates, because they share the Double type and carry no qualifier
   * annotations.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "lat")

  override fun toString(): String = "GeneratedJsonAdapter(EndLocation)"

  override fun fromJson(reader: JsonReader): EndLocation {
    var lat: Double? = null
    var lng: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> lat = doubleAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'lat' was null at ${reader.path}")
        1 -> lng = doubleAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'lng' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A reader given {"lat": 30.0} ends with lng still null and fails here, since neither
    // coordinate has a default.
    return EndLocation(
        lat = lat ?: throw JsonDataException("Required property 'lat' missing at ${reader.path}"),
        lng = lng ?: throw JsonDataException("Required property 'lng' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: EndLocation?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lat")
    doubleAdapter.toJson(writer, value.lat)
    writer.name("lng")
    doubleAdapter.toJson(writer, value.lng)
    writer.endObject()
  }
}
