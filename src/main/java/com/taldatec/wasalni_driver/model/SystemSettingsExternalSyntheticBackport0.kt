/*
 * Declares an empty class with no members or behaviour.
 */
package com.taldatec.wasalni_driver.model

class `SystemSettings$$ExternalSyntheticBackport0` {
}
