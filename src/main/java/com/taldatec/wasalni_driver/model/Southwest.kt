/*
 * Holds one latitude and longitude pair read from the JSON keys lat and lng.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Southwest(
  @Json(name = "lat")
  var lat: Double,
  @Json(name = "lng")
  var lng: Double
)
