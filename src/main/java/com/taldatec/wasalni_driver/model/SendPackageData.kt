/*
 * Holds a sender phone number and package description; it is Java-serializable.
 */
package com.taldatec.wasalni_driver.model

import java.io.Serializable

data class SendPackageData(val fromPhoneNumber: String, val description: String): Serializable
