/*
 * Holds the system settings as one data class, with a default for every field, so an instance can
 * be built with no arguments.
 */
package com.taldatec.wasalni_driver.model

/**
 * maxFindDrivers defaults to 10 while the other numbers default to zero, and riderlessTripNumber
 * is the only nullable field.
 */
data class SystemSettings(
    val commissionPercentage: Float = 0f,
    val findLimit: Float = 0f,
    val findLimitExpanded: Float = 0f,
    val initialTripCost: Float = 0f,
    val maxDriversRequests: Int = 0,
    val riderFineAmount: Float = 0f,
    val maxFindDrivers: Int = 10,
    val riderFineDriverSharePercentage: Float = 0f,
    val tripPerMeterCost: Float = 0f,
    val tripPerSecondCost: Float = 0f,
    val driverDistance: Float = 0f,
    val waitTimeForEveryDriver: Long = 0,
    val waitTimeForRiderConfirmation: Long = 0,
    val blockWalletLimit: Float = 0f,
    val riderlessTripNumber: String? = null)
