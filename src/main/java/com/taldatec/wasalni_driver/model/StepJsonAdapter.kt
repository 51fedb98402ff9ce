/*
 * Converts JSON objects to and from Step values with Moshi. The constructor asks Moshi for one
 * delegate adapter per nested type, and the two string fields share one adapter. fromJson matches
 * each key to an index in options and hands the value to the matching delegate. It throws as soon
 * as it reads an explicit null, and again at the end for any key that never appeared. toJson
 * writes all seven snake_case keys in a fixed order, so its output reads back through fromJson.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StepJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Step>() {
    /**
     * The order of these names sets the index that selectName returns in fromJson, so reordering
     * them breaks the when branches; for example "end_location" maps to 2 and "travel_mode" maps
     * to 6.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("distance", "duration", "end_location", "html_instructions",
            "polyline", "start_location", "travel_mode")

    private val distanceAdapter: JsonAdapter<Distance> = moshi.adapter<Distance>(Distance::class.java,
        emptySet(), "distance")

    private val durationAdapter: JsonAdapter<Duration> = moshi.adapter<Duration>(Duration::class.java,
        emptySet(), "duration")

    private val endLocationAdapter: JsonAdapter<EndLocation> =
        moshi.adapter<EndLocation>(EndLocation::class.java, emptySet(), "endLocation")

    /**
     * This one String adapter serves both html_instructions (branch 3) and travel_mode (branch 6),
     * and both are written with it in toJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "htmlInstructions")

    private val polylineAdapter: JsonAdapter<Polyline> = moshi.adapter<Polyline>(Polyline::class.java,
        emptySet(), "polyline")

    private val startLocationAdapter: JsonAdapter<StartLocation> =
        moshi.adapter<StartLocation>(StartLocation::class.java, emptySet(), "startLocation")


    /**
     * The capacity only presizes the builder; the result is always "GeneratedJsonAdapter(Step)".
     */
    override fun toString(): String = buildString(capacity = 33) {
        append("GeneratedJsonAdapter(").append("Step").append(')')
    }

    /**
     * Keys may arrive in any order, and each local stays null until its key is read. If a key
     * appears twice, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): Step? {
        var distance: Distance? = null
        var duration: com.taldatec.wasalni_driver.model.Duration? = null
        var endLocation: EndLocation? = null
        var htmlInstructions: String? = null
        var polyline: Polyline? = null
        var startLocation: StartLocation? = null
        var travelMode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 for a name not in the list,
            // which falls to the else branch.
            when (reader.selectName(options)) {
                0 -> {
                    distance = distanceAdapter.fromJson(reader)
                    // An explicit JSON null such as "distance": null fails here, before the rest
                    // of the object is read.
                    if (distance == null) {
                        throw JsonDataException("Non-null value 'distance' was null at ${reader.path}")
                    }
                }
                1 -> {
                    duration = durationAdapter.fromJson(reader)
                    if (duration == null) {
                        throw JsonDataException("Non-null value 'duration' was null at ${reader.path}")
                    }
                }
                2 -> {
                    endLocation = endLocationAdapter.fromJson(reader)
                    if (endLocation == null) {
                        throw JsonDataException("Non-null value 'endLocation' was null at ${reader.path}")
                    }
                }
                3 -> {
                    htmlInstructions = stringAdapter.fromJson(reader)
                    if (htmlInstructions == null) {
                        throw JsonDataException("Non-null value 'htmlInstructions' was null at ${reader.path}")
                    }
                }
                4 -> {
                    polyline = polylineAdapter.fromJson(reader)
                    if (polyline == null) {
                        throw JsonDataException("Non-null value 'polyline' was null at ${reader.path}")
                    }
                }
                5 -> {
                    startLocation = startLocationAdapter.fromJson(reader)
                    if (startLocation == null) {
                        throw JsonDataException("Non-null value 'startLocation' was null at ${reader.path}")
                    }
                }
                6 -> {
                    travelMode = stringAdapter.fromJson(reader)
                    if (travelMode == null) {
                        throw JsonDataException("Non-null value 'travelMode' was null at ${reader.path}")
                    }
                }
                else -> {
                    // Unknown keys and their values are consumed and dropped, so extra fields in
                    // the JSON do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks every required key only after the whole object is consumed; for example, an
        // object with all keys except "polyline" throws "Required property 'polyline' missing".
        return Step(
            distance = distance ?: throw JsonDataException("Required property 'distance' missing at ${reader.path}"),
            duration = duration ?: throw JsonDataException("Required property 'duration' missing at ${reader.path}"),
            endLocation = endLocation ?: throw JsonDataException("Required property 'endLocation' missing at ${reader.path}"),
            htmlInstructions = htmlInstructions ?: throw JsonDataException("Required property 'htmlInstructions' missing at ${reader.path}"),
            polyline = polyline ?: throw JsonDataException("Required property 'polyline' missing at ${reader.path}"),
            startLocation = startLocation ?: throw JsonDataException("Required property 'startLocation' missing at ${reader.path}"),
            travelMode = travelMode ?: throw JsonDataException("Required property 'travelMode' missing at ${reader.path}")
        )
    }

    /**
     * The adapter itself does not accept null, so a nullable Step must go through nullSafe(). The
     * keys are written in the same order as options, and the nested values are written by the same
     * delegates that read them.
     */
    override fun toJson(writer: JsonWriter, value_: Step?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("distance")
        distanceAdapter.toJson(writer, value_.distance)
        writer.name("duration")
        durationAdapter.toJson(writer, value_.duration)
        writer.name("end_location")
        endLocationAdapter.toJson(writer, value_.endLocation)
        writer.name("html_instructions")
        stringAdapter.toJson(writer, value_.htmlInstructions)
        writer.name("polyline")
        polylineAdapter.toJson(writer, value_.polyline)
        writer.name("start_location")
        startLocationAdapter.toJson(writer, value_.startLocation)
        writer.name("travel_mode")
        stringAdapter.toJson(writer, value_.travelMode)
        writer.endObject()
    }
}
