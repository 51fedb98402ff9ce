/*
 * Top level of a directions JSON reply, holding geocoded waypoints, routes and a status string,
 * each required by Moshi.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class DirectionsResponse(


    @Json(name = "geocoded_waypoints") var geocodedWaypoints: List<GeocodedWaypoint>,
    @Json(name = "routes") var routes: List<Route>,
    @Json(name = "status") var status: String)
