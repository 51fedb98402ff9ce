/*
 * Converts JSON objects to and from Leg instances, using nested adapters that the Moshi instance
 * supplies at construction. fromJson walks the object's keys once and matches each one to an
 * options index. It holds each value in a nullable local and builds the Leg only after the object
 * closes, so a missing required key can be reported. toJson writes every property back under the
 * same key names in a fixed order. The options table, the when branches and the key strings in
 * toJson must stay in step, from index 0 for distance to index 9 for distanceValue.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LegJsonAdapter(moshi: Moshi) : JsonAdapter<Leg>() {
    /**
     * Key order here sets the indices that selectName returns, so inserting or reordering a name
     * shifts every branch in fromJson. All names are snake_case except distanceValue, which is
     * matched exactly as written.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("distance", "duration",
            "end_address", "end_location", "start_address", "start_location", "steps",
            "traffic_speed_entry", "via_waypoint", "distanceValue")

    private val distanceAdapter: JsonAdapter<Distance> = moshi.adapter(Distance::class.java,
            emptySet(), "distance")

    private val durationAdapter: JsonAdapter<Duration> = moshi.adapter(Duration::class.java,
            emptySet(), "duration")

    /**
     * One adapter serves both end_address and start_address because both map to String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "endAddress")

    private val endLocationAdapter: JsonAdapter<EndLocation> = moshi.adapter(EndLocation::class.java,
            emptySet(), "endLocation")

    private val startLocationAdapter: JsonAdapter<StartLocation> =
            moshi.adapter(StartLocation::class.java, emptySet(), "startLocation")

    private val listOfStepAdapter: JsonAdapter<List<Step>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, Step::class.java), emptySet(), "steps")

    /**
     * One adapter serves both traffic_speed_entry and via_waypoint. Elements stay as the untyped
     * values Moshi produces for List<Any>, such as maps, lists, strings or doubles.
     */
    private val listOfAnyAdapter: JsonAdapter<List<Any>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, Any::class.java), emptySet(), "trafficSpeedEntry")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "distanceValue")

    override fun toString(): String = "GeneratedJsonAdapter(Leg)"

    override fun fromJson(reader: JsonReader): Leg {
        // Each local stays null until its key is seen. A repeated key overwrites the earlier
        // value, so the last occurrence wins.
        var distance: Distance? = null
        var duration: Duration? = null
        var endAddress: String? = null
        var endLocation: EndLocation? = null
        var startAddress: String? = null
        var startLocation: StartLocation? = null
        var steps: List<Step>? = null
        var trafficSpeedEntry: List<Any>? = null
        var viaWaypoint: List<Any>? = null
        var distanceValue: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any known key is rejected at once with the reader's
                // current path. This is a separate error from the missing-key error raised when
                // the Leg is built.
                0 -> distance = distanceAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'distance' was null at ${reader.path}")
                1 -> duration = durationAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'duration' was null at ${reader.path}")
                2 -> endAddress = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'endAddress' was null at ${reader.path}")
                3 -> endLocation = endLocationAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'endLocation' was null at ${reader.path}")
                4 -> startAddress = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startAddress' was null at ${reader.path}")
                5 -> startLocation = startLocationAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startLocation' was null at ${reader.path}")
                6 -> steps = listOfStepAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'steps' was null at ${reader.path}")
                7 -> trafficSpeedEntry = listOfAnyAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'trafficSpeedEntry' was null at ${reader.path}")
                8 -> viaWaypoint = listOfAnyAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viaWaypoint' was null at ${reader.path}")
                9 -> distanceValue = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'distanceValue' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including nested arrays or objects, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Nine properties are required. For example, an object with every key except steps fails
        // here with "Required property 'steps' missing". distanceValue is the only property not
        // passed to the constructor.
        return Leg(
                distance = distance ?: throw JsonDataException("Required property 'distance' missing at ${reader.path}"),
                duration = duration ?: throw JsonDataException("Required property 'duration' missing at ${reader.path}"),
                endAddress = endAddress ?: throw JsonDataException("Required property 'endAddress' missing at ${reader.path}"),
                endLocation = endLocation ?: throw JsonDataException("Required property 'endLocation' missing at ${reader.path}"),
                startAddress = startAddress ?: throw JsonDataException("Required property 'startAddress' missing at ${reader.path}"),
                startLocation = startLocation ?: throw JsonDataException("Required property 'startLocation' missing at ${reader.path}"),
                steps = steps ?: throw JsonDataException("Required property 'steps' missing at ${reader.path}"),
                trafficSpeedEntry = trafficSpeedEntry ?: throw JsonDataException("Required property 'trafficSpeedEntry' missing at ${reader.path}"),
                viaWaypoint = viaWaypoint ?: throw JsonDataException("Required property 'viaWaypoint' missing at ${reader.path}")
        ).apply {
            // distanceValue is optional in the input. When its key is absent the local is null,
            // and the property keeps whatever value the Leg constructor gave it.
            this.distanceValue = distanceValue ?: this.distanceValue
        }
    }

    /**
     * Writes all ten keys every time, in the order above, under the JSON names rather than the
     * Kotlin property names, so fromJson recognizes every key it produces.
     */
    override fun toJson(writer: JsonWriter, value: Leg?) {
        // A null Leg cannot be written directly; callers wrap the adapter with nullSafe() to emit
        // JSON null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("distance")
        distanceAdapter.toJson(writer, value.distance)
        writer.name("duration")
        durationAdapter.toJson(writer, value.duration)
        writer.name("end_address")
        stringAdapter.toJson(writer, value.endAddress)
        writer.name("end_location")
        endLocationAdapter.toJson(writer, value.endLocation)
        writer.name("start_address")
        stringAdapter.toJson(writer, value.startAddress)
        writer.name("start_location")
        startLocationAdapter.toJson(writer, value.startLocation)
        writer.name("steps")
        listOfStepAdapter.toJson(writer, value.steps)
        writer.name("traffic_speed_entry")
        listOfAnyAdapter.toJson(writer, value.trafficSpeedEntry)
        writer.name("via_waypoint")
        listOfAnyAdapter.toJson(writer, value.viaWaypoint)
        writer.name("distanceValue")
        intAdapter.toJson(writer, value.distanceValue)
        writer.endObject()
    }
}
