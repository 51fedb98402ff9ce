/*
 * Reads and writes a GeocodedWaypoint as a JSON object with Moshi. The constructor fetches two
 * delegate adapters from the Moshi instance, one for strings and one for lists of strings, and
 * fromJson and toJson both go through them. fromJson matches each key against a prebuilt options
 * table and keeps each decoded value in a local nullable variable. Only after the object closes
 * does it build the data class. toJson writes the same three keys in a fixed order.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GeocodedWaypointJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeocodedWaypoint>() {
    /**
     * selectName returns a position in this list, so the order must match the 0, 1 and 2 branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("geocoder_status",
        "place_id",
        "types")

    /**
     * One string adapter serves both string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "geocoderStatus")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "types")

    override fun fromJson(reader: JsonReader): GeocodedWaypoint {
        var geocoderStatus: String? = null
        var placeId: String? = null
        var types: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key whose value is JSON null fails at once, and a repeated key overwrites the
                // earlier value, so the last one wins.
                0 -> geocoderStatus = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'geocoderStatus' was null at ${reader.path}")
                1 -> placeId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'placeId' was null at ${reader.path}")
                2 -> types = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'types_' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked here rather than in the loop, so keys may arrive in any order.
        return GeocodedWaypoint(
                geocoderStatus = geocoderStatus ?: throw JsonDataException("Required property 'geocoderStatus' missing at ${reader.path}"),
                placeId = placeId ?: throw JsonDataException("Required property 'placeId' missing at ${reader.path}"),
                types = types ?: throw JsonDataException("Required property 'types_' missing at ${reader.path}")
        )
    }

    /**
     * Null is refused, so a nullable waypoint needs the nullSafe wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, value: GeocodedWaypoint?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("geocoder_status")
        stringAdapter.toJson(writer, value.geocoderStatus)
        writer.name("place_id")
        stringAdapter.toJson(writer, value.placeId)
        writer.name("types")
        listOfStringAdapter.toJson(writer, value.types)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GeocodedWaypoint)"
}
