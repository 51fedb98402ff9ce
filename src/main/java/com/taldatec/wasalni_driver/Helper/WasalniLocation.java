package com.taldatec.wasalni_driver.Helper;

/**
 * A stop of a trip; Common holds one for the start and one for the end.
 */
public class WasalniLocation {
}
