/*
 * Data class for one geocoded waypoint object, with Moshi mapping its snake_case JSON keys to
 * properties.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeocodedWaypoint(

    @Json(name = "geocoder_status")
    var geocoderStatus: String,
    @Json(name = "place_id")
    var placeId: String,
    @Json(name = "types")
    var types: List<String>
)
