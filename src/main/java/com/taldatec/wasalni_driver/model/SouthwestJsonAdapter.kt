/*
 * Converts a Southwest value to and from a JSON object holding two numbers under the keys lat and
 * lng. fromJson accepts the keys in any order, skips keys it does not know, and throws
 * JsonDataException when either number is JSON null or missing. toJson always writes lat first and
 * then lng. One Double adapter from the given Moshi reads and writes both fields.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SouthwestJsonAdapter(moshi: Moshi) : JsonAdapter<Southwest>() {
    /**
     * Positions here must match the when branches below: index 0 is lat and index 1 is lng.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "lat")

    override fun toString(): String = "GeneratedJsonAdapter(Southwest)"

    override fun fromJson(reader: JsonReader): Southwest {
        var lat: Double? = null
        var lng: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears twice, the later value overwrites the earlier one.
                0 -> lat = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lat' was null at ${reader.path}")
                1 -> lng = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lng' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped as well so that the reader ends up on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Southwest(
                lat = lat ?: throw JsonDataException("Required property 'lat' missing at ${reader.path}"),
                lng = lng ?: throw JsonDataException("Required property 'lng' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: Southwest?) {
        if (value == null) {
            // Only non-null values can be written; nulls have to be handled by a nullSafe()
            // wrapper.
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
