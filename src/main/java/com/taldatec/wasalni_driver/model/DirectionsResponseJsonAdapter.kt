/*
 * Converts a directions response between JSON and DirectionsResponse using Moshi's streaming
 * reader and writer. The Moshi instance given to the constructor supplies one child adapter per
 * field, and fromJson and toJson call these in turn. fromJson matches each key against a fixed
 * option table, keeps the last value seen for each key, and builds the object only after the
 * closing brace. toJson writes the three keys in a fixed order.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DirectionsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DirectionsResponse>() {
  /**
   * Index order here (0 waypoints, 1 routes, 2 status) must match the branches in fromJson. The
   * entries are the snake_case JSON keys, not the Kotlin property names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("geocoded_waypoints",
      "routes",
      "status")

  private val listOfGeocodedWaypointAdapter: JsonAdapter<List<GeocodedWaypoint>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GeocodedWaypoint::class.java),
      emptySet(), "geocodedWaypoints")

  private val listOfRouteAdapter: JsonAdapter<List<Route>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Route::class.java), emptySet(),
      "routes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  override fun toString(): String = "GeneratedJsonAdapter(DirectionsResponse)"

  override fun fromJson(reader: JsonReader): DirectionsResponse {
    var geocodedWaypoints: List<GeocodedWaypoint>? = null
    var routes: List<Route>? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unlisted key. A key repeated
      // in the input overwrites its earlier value.
      when (reader.selectName(options)) {
        0 -> geocodedWaypoints = listOfGeocodedWaypointAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'geocodedWaypoints' was null at ${reader.path}")
        1 -> routes = listOfRouteAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'routes' was null at ${reader.path}")
        2 -> status = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that was present but null has already failed inside the loop, so only keys never seen
    // are still null here. Each absent key fails with its own message.
    return DirectionsResponse(
        geocodedWaypoints = geocodedWaypoints ?:
            throw JsonDataException("Required property 'geocodedWaypoints' missing at ${reader.path}"),
        routes = routes ?:
            throw JsonDataException("Required property 'routes' missing at ${reader.path}"),
        status = status ?:
            throw JsonDataException("Required property 'status' missing at ${reader.path}")
    )
  }

  /**
   * A null value throws instead of writing JSON null, so a caller that needs null support must
   * wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: DirectionsResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("geocoded_waypoints")
    listOfGeocodedWaypointAdapter.toJson(writer, value.geocodedWaypoints)
    writer.name("routes")
    listOfRouteAdapter.toJson(writer, value.routes)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
