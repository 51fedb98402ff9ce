/*
 * Two Doubles that Moshi maps to the JSON keys lat and lng; neither may be null.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartLocation(

    @Json(name = "lat")
    var lat: Double,
    @Json(name = "lng")
    var lng: Double


)
