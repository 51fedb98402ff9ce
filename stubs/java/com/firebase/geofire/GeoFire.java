/* Stand-in for GeoFire for Android (com.firebase:geofire-android). */
package com.firebase.geofire;

import ch.hsr.geohash.GeoHash;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps points under a database location: key = {g: geohash (10 characters), l: [latitude,
 * longitude]}.
 */
public class GeoFire {
    private final DatabaseReference databaseReference;

    public GeoFire(DatabaseReference databaseReference) {
        this.databaseReference = databaseReference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("g", GeoHash.withCharacterPrecision(location.latitude, location.longitude, 10).toBase32());
        entry.put("l", Arrays.asList(location.latitude, location.longitude));
        databaseReference.child(key).setValue(entry);
    }

    public void removeLocation(String key) {
        databaseReference.child(key).setValue(null);
    }
}
