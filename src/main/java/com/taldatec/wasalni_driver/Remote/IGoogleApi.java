package com.taldatec.wasalni_driver.Remote;

/**
 * Google Maps web services, built by Common.getGoogleApi.
 */
public interface IGoogleApi {
}
