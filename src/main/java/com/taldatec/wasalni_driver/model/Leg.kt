/*
 * Models one leg of a route as read from JSON, with snake_case keys mapped to properties.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Leg(

    @Json(name = "distance")
    var distance: Distance,
    @Json(name = "duration")
    var duration: Duration,
    @Json(name = "end_address")
    var endAddress: String,
    @Json(name = "end_location")
    var endLocation: EndLocation,
    @Json(name = "start_address")
    var startAddress: String,
    @Json(name = "start_location")
    var startLocation: StartLocation,
    @Json(name = "steps")
    var steps: List<Step>,
    @Json(name = "traffic_speed_entry")
    var trafficSpeedEntry: List<Any>,
    @Json(name = "via_waypoint")
    var viaWaypoint: List<Any>
){
    /**
     * Set once at construction from distance.value; !! throws NullPointerException there if it is
     * null, and reassigning distance later leaves this unchanged. Being outside the constructor,
     * it is ignored by the data class's equals, hashCode and copy.
     */
    var distanceValue : Int = distance.value!!
}
