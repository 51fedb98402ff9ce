/*
 * Pairs a text label with an integer value, mapped to the JSON keys text and value.
 */
package com.taldatec.wasalni_driver.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Duration(

    @Json(name = "text")
    var text: String,

    @Json(name = "value")
    var value: Int
)
