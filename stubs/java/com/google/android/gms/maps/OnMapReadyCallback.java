// Stand-in for Google Maps SDK for Android (com.google.android.gms.maps): no map is drawn.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
