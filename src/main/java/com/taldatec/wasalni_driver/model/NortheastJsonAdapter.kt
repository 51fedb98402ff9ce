/*
 * Reads and writes Northeast as a JSON object with lat and lng, sharing one double adapter for
 * both fields. fromJson collects each value into a nullable local and skips unknown keys. It
 * builds the object only after the closing brace, so a missing coordinate is reported as an error
 * instead of being defaulted.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NortheastJsonAdapter(moshi: Moshi) : JsonAdapter<Northeast>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

    /**
     * One adapter serves both lat and lng because both are primitive doubles.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "lat")

    override fun toString(): String = "GeneratedJsonAdapter(Northeast)"

    override fun fromJson(reader: JsonReader): Northeast {
        var lat: Double? = null
        var lng: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either coordinate is rejected here, at the reader's current
                // path.
                0 -> lat = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lat' was null at ${reader.path}")
                1 -> lng = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lng' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both coordinates are required. For example, {"lat":30.0} fails here because lng was
        // never set, and no 0.0 is substituted.
        return Northeast(
                lat = lat ?: throw JsonDataException("Required property 'lat' missing at ${reader.path}"),
                lng = lng ?: throw JsonDataException("Required property 'lng' missing at ${reader.path}")
        )
    }

    /**
     * Writes lat before lng; a null Northeast throws unless the adapter is wrapped with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Northeast?) {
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
