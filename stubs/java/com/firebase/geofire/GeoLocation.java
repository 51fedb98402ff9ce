/* Stand-in for GeoFire for Android (com.firebase:geofire-android). */
package com.firebase.geofire;

public class GeoLocation {
    public final double latitude;
    public final double longitude;

    /**
     * Any coordinates are accepted here, unlike GeoFire, whose constructor throws
     * IllegalArgumentException for an out-of-range latitude or longitude.
     */
    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
