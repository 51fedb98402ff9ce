/*
 * A foreground service that keeps the signed-in driver's position published to the GeoFire index
 * for their car type while they are online. onCreate posts the ongoing notification and enters the
 * foreground. A "START" command registers location requests and a "STOP" command ends the service.
 * Every fix goes through onLocationUpdate, which stores it in Common, tells a bound
 * DriverHomeCallback, writes the GeoFire entry keyed by phone and resets the availability flag.
 * onDestroy undoes this by removing the listener, deleting the GeoFire entry and cancelling any
 * pending one-shot request.
 */
package com.taldatec.wasalni_driver.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.DriverHome;
import com.taldatec.wasalni_driver.R;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleHelperActivityDelegateImpl;

public class HomeService extends Service {

    private static final int UPDATE_INTERVAL = 5000;
    private static final int FATEST_INTERVAL = 3000;
    private static final int DISPLACEMENT = 20;
    /**
     * Returned from onBind so a client in the same process can call getService() and then
     * setCallbacks on this instance.
     */
    private final IBinder mbinder = new LocalBinder();

    /**
     * Built at field initialisation, so a current user with a car type must already exist in
     * Common before the service is created; each car type gets its own GeoFire subtree under
     * "Drivers/". The phone is kept for onDestroy, which may run after a sign-out has cleared Common.
     */
    DatabaseReference drivers = FirebaseDatabase.getInstance().getReference("Drivers/" + Common.getInstance().getCurrentUser().getCarType());
    private final String phone = Common.getInstance().getCurrentUser().getPhone();

    GeoFire geoFire = new GeoFire(drivers);
    private double tempDistance = 0;

    LocaleHelperActivityDelegateImpl localeHelper = new LocaleHelperActivityDelegateImpl();

    /**
     * Passes the base context through localeHelper before the Service sees it, so resources read
     * later, such as the notification strings, come from the wrapped context.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(localeHelper.attachBaseContext(newBase));
    }


    public class LocalBinder extends Binder {
        public HomeService getService() {
            return HomeService.this;
        }
    }

    private LocationManager mLocationManager;
    private DriverHomeCallback callbacks;
    private CancellationSignal locationRequestCancellationSignal;

    /**
     * Runs on each non-null fix after Common already holds it, so an implementer can read the new
     * location back from Common.
     */
    public interface DriverHomeCallback {
        void onUpdateLocation();
    }

    /**
     * One listener instance serves both the pre-R single update and the GPS updates, so the single
     * removeUpdates call in onDestroy detaches every request made with it.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            onLocationUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mbinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from API 26; the id "HomeService" must match the one
        // passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("HomeService", "Driver Tracking", NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(notificationChannel);

        }
        Intent intent = new Intent(this, DriverHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across service
        // restarts instead of piling up new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 404, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, "HomeService")
                .setSmallIcon(R.drawable.wasalni_trans)
                .setContentTitle(getString(R.string.trip_waiting))
                .setContentText(getString(R.string.online_now))
                .setContentIntent(pendingIntent).build();

        // Id 72 marks this ongoing notification; stopForeground(true) on "STOP" removes it again.
        startForeground(72, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any other action does nothing here, but START_REDELIVER_INTENT is still returned.
        if (intent.getAction().equals("START"))
            setUpLocation();
        else if (intent.getAction().equals("STOP")) {
            stopForeground(true);
            stopSelf();
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so a "START" resumes tracking.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.d("KILL ME", "onDestroy");

        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }

        // Removes the driver from the shared index so they no longer appear as nearby; uses the
        // phone cached at construction.
        geoFire.removeLocation(phone);
        if (locationRequestCancellationSignal != null) {
            locationRequestCancellationSignal.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.d("KILL ME", "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Location permission must already be granted before a "START" command reaches this method.
     */
    @SuppressLint("MissingPermission")
    private void setUpLocation() {
        // The null check keeps repeated "START" commands from registering duplicate requests.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            locationRequestCancellationSignal = new CancellationSignal();

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // From API 30 a one-shot network fix is delivered on the main thread straight to
                // onLocationUpdate, which ignores a null result; the cancellation signal lets
                // onDestroy abandon it.
                mLocationManager.getCurrentLocation(LocationManager.NETWORK_PROVIDER, locationRequestCancellationSignal, getMainExecutor(), this::onLocationUpdate);
            } else {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

                // A null looper delivers the single fix on the calling thread's looper;
                // onStartCommand runs on the main thread.
                mLocationManager.requestSingleUpdate(criteria, locationListener, null);
            }

            // Continuous GPS updates arrive at most every 10 s and only after at least 15 m of
            // movement.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 15f, locationListener);

        }
    }

    public void onLocationUpdate(Location location) {
        if (location == null) {
            return;
        }

        Common.getInstance().setmLastlocation(location);
        if (callbacks != null) {
            callbacks.onUpdateLocation();
        }
        // Keyed by the phone currently in Common, the same key onDestroy later removes.
        geoFire.setLocation(Common.getInstance().getCurrentUser().getPhone(), new GeoLocation(location.getLatitude(), location.getLongitude()));
        // Written on every fix, so availability follows the trip state: true only while no trip is
        // in progress.
        Common.getInstance().getIsAvailableRef().setValue(!Common.getInstance().isTripInProgress());
    }

    public void setCallbacks(DriverHomeCallback callbacks) {
        this.callbacks = callbacks;
    }


}
