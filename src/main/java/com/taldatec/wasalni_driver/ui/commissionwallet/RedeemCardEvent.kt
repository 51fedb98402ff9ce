/*
 * Screen state for a card redemption: a loading flag, an outcome that stays null until one is
 * given, and an error flag.
 */
package com.taldatec.wasalni_driver.ui.commissionwallet

data class RedeemCardEvent(
    val isLoading: Boolean = false,
    val success: Boolean? = null,
    val error: Boolean = false
)
