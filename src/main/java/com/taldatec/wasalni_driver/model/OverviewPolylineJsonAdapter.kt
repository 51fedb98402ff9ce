/*
 * Reads and writes OverviewPolyline as a JSON object whose only recognized key is points. All
 * other keys are skipped, and the points string is kept exactly as read, without decoding.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OverviewPolylineJsonAdapter(moshi: Moshi) : JsonAdapter<OverviewPolyline>() {
    private val options: JsonReader.Options = JsonReader.Options.of("points")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "points")

    override fun toString(): String = "GeneratedJsonAdapter(OverviewPolyline)"

    override fun fromJson(reader: JsonReader): OverviewPolyline {
        var points: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for points is rejected here, while a missing points key is rejected
                // below when the object is built.
                0 -> points = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'points' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} reaches this point with points still null and fails with the
        // missing-property error.
        return OverviewPolyline(
                points = points ?: throw JsonDataException("Required property 'points' missing at ${reader.path}")
        )
    }

    /**
     * Always emits exactly one key, points; passing null throws unless the adapter is wrapped with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: OverviewPolyline?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("points")
        stringAdapter.toJson(writer, value.points)
        writer.endObject()
    }
}
