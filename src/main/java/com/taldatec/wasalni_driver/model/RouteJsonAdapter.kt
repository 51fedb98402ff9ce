/*
 * Converts a Route to and from a JSON object with seven required fields, using one typed Moshi
 * adapter for each kind of value. fromJson collects each field into a nullable local as its key
 * appears, in any order. It then builds the Route only after the object closes, failing with
 * JsonDataException on an explicit null or a missing key. toJson writes the seven fields back in a
 * fixed order under their JSON names.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RouteJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Route>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bounds", "copyrights", "legs",
      "overview_polyline", "summary", "warnings", "waypoint_order")

  private val boundsAdapter: JsonAdapter<Bounds> = moshi.adapter(Bounds::class.java, emptySet(),
      "bounds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "copyrights")

  private val listOfLegAdapter: JsonAdapter<List<Leg>> = moshi.adapter(Types.newParameterizedType(List::class.java, Leg::class.java), emptySet(), "legs")

  private val overviewPolylineAdapter: JsonAdapter<OverviewPolyline> =
      moshi.adapter(OverviewPolyline::class.java, emptySet(), "overviewPolyline")

  /**
   * This adapter is shared by warnings and waypoint_order; elements are left as whatever Moshi's
   * plain Object adapter produces, so a JSON number becomes a Double.
   */
  private val listOfAnyAdapter: JsonAdapter<List<Any>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "warnings")

  /**
   * Each local stays null until its key is read; a repeated key simply reassigns it, so the last
   * occurrence wins.
   */
  public override fun fromJson(reader: JsonReader): Route {
    var bounds: Bounds? = null
    var copyrights: String? = null
    var legs: List<Leg>? = null
    var overviewPolyline: OverviewPolyline? = null
    var summary: String? = null
    var warnings: List<Any>? = null
    var waypointOrder: List<Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bounds = boundsAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'bounds' was null at " + reader.path)
        1 -> copyrights = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'copyrights' was null at " + reader.path)
        2 -> legs = listOfLegAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'legs' was null at " + reader.path)
        3 -> overviewPolyline =
            overviewPolylineAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'overviewPolyline' was null at " + reader.path)
        4 -> summary = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'summary' was null at " + reader.path)
        5 -> warnings = listOfAnyAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'warnings' was null at " + reader.path)
        6 -> waypointOrder = listOfAnyAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'waypointOrder' was null at " + reader.path)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and its whole value, nested objects or arrays included, are consumed so that
          // the next hasNext call sees the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Error messages use the Kotlin property name, so a missing overview_polyline is reported as
    // 'overviewPolyline' along with the reader's current path.
    return Route(
        bounds = bounds ?: throw JsonDataException("Required property 'bounds' missing at " + reader.path),
        copyrights = copyrights ?: throw JsonDataException("Required property 'copyrights' missing at " + reader.path),
        legs = legs ?: throw JsonDataException("Required property 'legs' missing at " + reader.path),
        overviewPolyline = overviewPolyline ?:
            throw JsonDataException("Required property 'overviewPolyline' missing at " + reader.path),
        summary = summary ?: throw JsonDataException("Required property 'summary' missing at " + reader.path),
        warnings = warnings ?: throw JsonDataException("Required property 'warnings' missing at " + reader.path),
        waypointOrder = waypointOrder ?:
            throw JsonDataException("Required property 'waypointOrder' missing at " + reader.path)
    )
  }

  /**
   * The output order is fixed no matter what order the fields were read in; for example, input
   * with summary first is written back with bounds first.
   */
  public override fun toJson(writer: JsonWriter, value: Route?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bounds")
    boundsAdapter.toJson(writer, value.bounds)
    writer.name("copyrights")
    stringAdapter.toJson(writer, value.copyrights)
    writer.name("legs")
    listOfLegAdapter.toJson(writer, value.legs)
    writer.name("overview_polyline")
    overviewPolylineAdapter.toJson(writer, value.overviewPolyline)
    writer.name("summary")
    stringAdapter.toJson(writer, value.summary)
    writer.name("warnings")
    listOfAnyAdapter.toJson(writer, value.warnings)
    writer.name("waypoint_order")
    listOfAnyAdapter.toJson(writer, value.waypointOrder)
    writer.endObject()
  }

  /**
   * The 34 only sizes the builder up front; the resulting text does not depend on it.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Route").append(')') }
}
