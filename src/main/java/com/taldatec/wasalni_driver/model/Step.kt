/*
 * Holds the fields Moshi maps from one JSON object: five nested objects and two strings. All of
 * them are non-null, and snake_case keys such as end_location become camelCase properties.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Step(
    @Json(name = "distance")
    var distance: Distance,
    @Json(name = "duration")
    var duration: Duration,
    @Json(name = "end_location")
    var endLocation: EndLocation,
    @Json(name = "html_instructions")
    var htmlInstructions: String,
    @Json(name = "polyline")
    var polyline: Polyline,
    @Json(name = "start_location")
    var startLocation: StartLocation,
    @Json(name = "travel_mode")
    var travelMode: String
)
