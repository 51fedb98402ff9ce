/*
 * Keeps a titled set of income amounts, and every setter passes its value through roundToHalf
 * before storing it.
 */
package com.taldatec.wasalni_driver.model

import com.taldatec.wasalni_driver.utils.roundToHalf

/**
 * Only title is in the constructor, so equals, hashCode and copy use title alone. A copy starts
 * every amount at 0f.
 */
data class TripsIncome(val title: String) {
    var total: Float = 0f
        set(value) {
            field = roundToHalf(value)
        }
    var cash: Float = 0f
        set(value) {
            field = roundToHalf(value)
        }
    var commission: Float = 0f
        set(value) {
            field = roundToHalf(value)
        }
    var net: Float = 0f
        set(value) {
            field = roundToHalf(value)
        }
    var balance: Float = 0f
        set(value) {
            field = roundToHalf(value)
        }
}
