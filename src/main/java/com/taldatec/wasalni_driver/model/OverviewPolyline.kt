/*
 * Holds the string found under the JSON key points.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OverviewPolyline(
    @Json(name = "points")
    var points: String
)
