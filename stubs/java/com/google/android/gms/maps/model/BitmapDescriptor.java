// Stand-in for Google Maps SDK for Android (com.google.android.gms.maps.model): no map is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Holds the bitmap or the drawable resource id a marker icon was made from. */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
