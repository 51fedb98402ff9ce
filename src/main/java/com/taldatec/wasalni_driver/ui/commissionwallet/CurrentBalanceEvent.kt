/*
 * State of a balance load: loading, the loaded value, or failed.
 */
package com.taldatec.wasalni_driver.ui.commissionwallet

data class CurrentBalanceEvent(
    val isLoading: Boolean = false,
    val success: Float? = null,
    val error: Boolean = false
)
