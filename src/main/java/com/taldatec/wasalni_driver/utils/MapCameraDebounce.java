/*
 * Snaps the map camera back to the driver's last known location in a loop. A Runnable re-posts
 * itself on a main-thread Handler. start arms the loop after one full delay, stop removes any
 * pending run, and destroy only stops it. The loop keeps running until stop removes the pending
 * post, so whoever calls start must also call stop or destroy.
 */
package com.taldatec.wasalni_driver.utils;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.taldatec.wasalni_driver.Common.Common;

/**
 * While started, brings the camera back to the driver's last location every
 * Common.CAMERA_ZOOM_RESET_DELAY ms, at Common.CAMERA_ZOOM_LEVEL.
 */
public class MapCameraDebounce {
    private final GoogleMap map;
    /**
     * Bound to the main looper so that each camera move runs on the UI thread, which GoogleMap
     * requires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable resetCamera = new Runnable() {
        @Override
        public void run() {
            Location location = Common.getInstance().getmLastlocation();
            // With no location yet, this round moves nothing but still schedules the next one.
            if (location != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), Common.CAMERA_ZOOM_LEVEL));
            }
            // Re-posting at the end, whatever the outcome, is what turns one delayed post into a
            // repeating loop.
            handler.postDelayed(this, Common.CAMERA_ZOOM_RESET_DELAY);
        }
    };

    public MapCameraDebounce(GoogleMap map) {
        this.map = map;
    }

    public void start() {
        // Clearing first means a repeated start restarts the wait rather than queuing a second
        // copy of the loop. The first move always comes a full delay after start.
        stop();
        handler.postDelayed(resetCamera, Common.CAMERA_ZOOM_RESET_DELAY);
    }

    public void stop() {
        handler.removeCallbacks(resetCamera);
    }

    public void destroy() {
        stop();
    }
}
