/*
 * Reads and writes StartLocation as a JSON object whose two numbers sit under the keys lat and
 * lng. It uses one Double adapter for both fields. Reading collects each field into a nullable
 * local and builds the object only after the closing brace, so a missing field is reported there.
 * For example, {"lng":2.0,"x":[1],"lat":1.5} skips x and yields StartLocation(1.5, 2.0).
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StartLocationJsonAdapter(moshi: Moshi) : JsonAdapter<StartLocation>() {
    /**
     * Names are matched by index, so the order here must follow the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "lat")

    override fun toString(): String = "GeneratedJsonAdapter(StartLocation)"

    override fun fromJson(reader: JsonReader): StartLocation {
        var lat: Double? = null
        var lng: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails right here, before the end of the object is reached.
                0 -> lat = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lat' was null at ${reader.path}")
                1 -> lng = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lng' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value keeps the reader aligned; unknown keys with nested
                    // objects or arrays are passed over as a whole.
                    reader.skipValue()
                }
            }
        }
        // This must run before the object is built so that the reader leaves the object fully
        // consumed.
        reader.endObject()
        return StartLocation(
                lat = lat ?: throw JsonDataException("Required property 'lat' missing at ${reader.path}"),
                lng = lng ?: throw JsonDataException("Required property 'lng' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: StartLocation?) {
        if (value == null) {
            // Writing a null is refused; only a nullSafe() wrapper writes null values.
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
