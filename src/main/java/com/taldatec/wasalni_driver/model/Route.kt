/*
 * Holds one route read from JSON, with each snake_case key mapped to a camelCase property; because
 * all seven properties are non-null, every key is required.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Route(
    @Json(name = "bounds")
    var bounds: Bounds,
    @Json(name = "copyrights")
    var copyrights: String,
    @Json(name = "legs")
    var legs: List<Leg>,
    @Json(name = "overview_polyline")
    var overviewPolyline: OverviewPolyline,
    @Json(name = "summary")
    var summary: String,
    @Json(name = "warnings")
    var warnings: List<Any>,
    @Json(name = "waypoint_order")
    var waypointOrder: List<Any>
)
