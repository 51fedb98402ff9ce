/*
 * Card number, value and optional redeemer, all defaulted so empty construction works.
 */
package com.taldatec.wasalni_driver.model

class CommissionCard(
    val cardNumber:String = "",
    val value:Float = 0f,
    val redeemedBy:String? = null
)
