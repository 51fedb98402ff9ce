package com.taldatec.wasalni_driver.model

/**
 * Both counts default to zero when absent, so a Stats is always fully populated.
 */
data class Stats(
    val onlineTime: Int,
    val totalTrips: Int
) {
    // Missing values count as zero.
    constructor(onlineTime: Int?, totalTrips: Int?) : this(onlineTime ?: 0, totalTrips ?: 0)
}
