/*
 * Pairs a northeast and a southwest corner, and Moshi requires both when reading JSON.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Bounds(
    @Json(name = "northeast") var northeast: Northeast,
    @Json(name = "southwest") var southwest: Southwest)
