package com.taldatec.wasalni_driver.Helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class MapUtils {

    /**
     * Blocks while the geocoder looks the point up, so call it off the main thread. Gives the first
     * address line, or "" when none is found or the lookup fails.
     */
    public String geocodeToAddress(Context context, LatLng latLng) {
        try {
            // Asks for at most one result, since only the first address is used.
            List<Address> addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
                return addresses.get(0).getAddressLine(0);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }
}
