package com.taldatec.wasalni_driver.utils

/**
 * Rounds to the nearest whole number and keeps it a Float, so 12.5 gives 13.0.
 */
fun roundToInt(value: Float): Float = Math.round(value).toFloat()

/**
 * Rounds to the nearest half, so 12.3 gives 12.5 and 12.2 gives 12.0.
 */
fun roundToHalf(value: Float): Float = Math.round(value * 2) / 2f
