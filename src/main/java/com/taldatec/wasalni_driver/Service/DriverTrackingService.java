/*
 * Runs as a foreground service for the length of one trip. onStartCommand takes the rider's
 * pickup, the destination and the rider's FCM token, sets the trip status in Common and starts GPS
 * updates. Each fix goes to Common, GeoFire and is_available, feeds the trip meter, and flips the
 * status from "ontheway" to "arrived" near the pickup. A bound client then calls
 * sendTripStartedNotification, sendCancelTrip or calculateCashFee; the last one reads pricing and
 * the rider's wallet, then opens TripDetail, and sendDroppOffNotification ends the service. The
 * trip status strings in Common are the state these steps share.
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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Consumer;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.DriverTracking;
import com.taldatec.wasalni_driver.Helper.TimeDistanceCal;
import com.taldatec.wasalni_driver.Helper.FirebaseExtinsionsKt;
import com.taldatec.wasalni_driver.R;
import com.taldatec.wasalni_driver.TripDetail;
import com.taldatec.wasalni_driver.model.FCMResponse;
import com.taldatec.wasalni_driver.model.NotificationData;
import com.taldatec.wasalni_driver.model.Sender;
import com.taldatec.wasalni_driver.model.SystemSettings;
import com.taldatec.wasalni_driver.model.Trip;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleHelperActivityDelegateImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a trip from acceptance to payment: follows the driver's location, tells the rider about
 * arrival, start, cancel and drop-off, measures the trip and computes its fare.
 */
public class DriverTrackingService extends Service {

    /**
     * The pickup circle DriverTracking draws has this radius, in metres.
     */
    private static final float ARRIVAL_RADIUS = 200;
    /**
     * Returns this same instance, so a client in this process calls the public methods directly.
     */
    private final IBinder mbinder = new LocalBinder();

    /**
     * Wraps the base context so that getString returns text in the app's chosen locale, not only
     * the system's.
     */
    LocaleHelperActivityDelegateImpl localeHelper = new LocaleHelperActivityDelegateImpl();

    private LocationManager mLocationManager;
    /**
     * Set by the bound client and null when none is attached, so every use is null-checked.
     */
    private DriverTrackingCallbacks callbacks;
    /**
     * Writes the driver's position under driver_tbl/<car type>, keyed by phone, so a current user
     * must be signed in when the service is created.
     */
    private GeoFire geoFire;
    /**
     * Null until the trip starts, or until a redelivered start finds status "started".
     * calculateCashFee calls end() on it, so it must only run after that.
     */
    private TimeDistanceCal timeDistanceCal;
    /**
     * Zero when an extra is missing, since getDoubleExtra falls back to 0.
     */
    private double riderLat, riderLng, destLat, destLng;
    /**
     * Target of every notifyRider send, taken from the "customerId" extra.
     */
    private String riderToken;

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(localeHelper.attachBaseContext(newBase));
    }

    /**
     * Handed out by onBind so a client can reach the service instance.
     */
    public class LocalBinder extends Binder {
        public DriverTrackingService getService() {
            return DriverTrackingService.this;
        }
    }

    /**
     * Implemented by the bound client. They are called from the location listener, which
     * setUpLocation registers on the main thread, so they run on the main looper.
     */
    public interface DriverTrackingCallbacks {
        void onUpdateLocation();

        void onArrivedToRider();

        void onTripFinished();

        void showMessage(String message);
    }

    /**
     * Only onLocationChanged does anything. The other three are empty but have to be present,
     * because they are abstract before API 29.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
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

    /**
     * The rider's answer is not awaited, as with MyFirebaseMessaging's sends.
     */
    private static final Callback<FCMResponse> IGNORE_RESPONSE = new Callback<FCMResponse>() {
        @Override
        public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
        }

        @Override
        public void onFailure(Call<FCMResponse> call, Throwable t) {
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
        geoFire = new GeoFire(FirebaseDatabase.getInstance().getReference(Common.driver_tbl + "/" + Common.getInstance().getCurrentUser().getCarType()));

        // The channel has to exist before the notification that names it is posted through
        // startForeground on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("DriverTrackingService", "Trip Tracking", NotificationManager.IMPORTANCE_HIGH));
        }
        // Tapping the ongoing notification opens DriverTracking. FLAG_UPDATE_CURRENT refreshes the
        // extras of a matching PendingIntent that already exists.
        Intent intent = new Intent(this, DriverTracking.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 405, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, "DriverTrackingService")
                .setSmallIcon(R.drawable.wasalni_trans)
                .setContentTitle(getString(R.string.trip_in_progress))
                .setContentIntent(pendingIntent).build();
        // onCreate runs before the first onStartCommand, so the service turns foreground as soon
        // as it is created, which startForegroundService requires.
        startForeground(73, notification);
    }

    /**
     * A start with "trip_status" means the rider ended the trip; any other start carries the
     * pickup, the destination and the rider's token.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning START_NOT_STICKY after endTrip keeps the system from restarting a finished
        // trip. START_REDELIVER_INTENT below makes a killed service come back with the same
        // extras.
        if (intent.getStringExtra(DriverTracking.ONGONIG_TRIP_STATUS_EXTRA) != null) {
            endTrip();
            return START_NOT_STICKY;
        }
        riderLat = intent.getDoubleExtra("lat", 0);
        riderLng = intent.getDoubleExtra("lng", 0);
        destLat = intent.getDoubleExtra("dlat", 0);
        destLng = intent.getDoubleExtra("dlng", 0);
        riderToken = intent.getStringExtra("customerId");

        // A redelivered start in the middle of a trip goes on measuring from the stored totals.
        String status = Common.getInstance().getLastTripStatus();
        // Status "started" resumes measuring. "arrived" is kept as it is. Anything else, null or
        // pending for example, becomes "ontheway", which is the only status that onLocationUpdate
        // checks for arrival.
        if ("started".equals(status))
            timeDistanceCal = new TimeDistanceCal(true);
        else if (!"arrived".equals(status))
            Common.getInstance().setLastTripStatus("ontheway");

        // The location manager is set up only once per instance, so repeated starts never register
        // a second listener.
        setUpLocation();
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Removes the listener so GPS updates stop with the service.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    private void setUpLocation() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Asks for a GPS fix at most every 3000 ms and only after at least 5 m of movement.
            // Without the location permission this call throws SecurityException.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5f, locationListener);
        }
    }

    public void onLocationUpdate(Location location) {
        // Common gets the fix before onUpdateLocation so the client reads the new location.
        // is_available is written on every fix as the opposite of isTripInProgress.
        Common.getInstance().setmLastlocation(location);
        if (callbacks != null) {
            callbacks.onUpdateLocation();
        }
        geoFire.setLocation(Common.getInstance().getCurrentUser().getPhone(), new GeoLocation(location.getLatitude(), location.getLongitude()));
        Common.getInstance().getIsAvailableRef().setValue(!Common.getInstance().isTripInProgress());
        if (timeDistanceCal != null) {
            timeDistanceCal.update(location);
        }

        // Example: a fix 150 m from the pickup while the status is "ontheway" sets "arrived" and
        // notifies once; later fixes skip this because the status has changed. At 250 m nothing
        // happens.
        float[] distanceToRider = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), riderLat, riderLng, distanceToRider);
        if ("ontheway".equals(Common.getInstance().getLastTripStatus()) && distanceToRider[0] <= ARRIVAL_RADIUS) {
            Common.getInstance().setLastTripStatus("arrived");
            notifyRider(new NotificationData("arrived", Common.getInstance().getCurrentUser().getPhone()));
            if (callbacks != null) {
                callbacks.onArrivedToRider();
            }
        }
    }

    /**
     * Passing null detaches the client, and the service then goes on without UI callbacks.
     */
    public void setCallbacks(DriverTrackingCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public double getRiderLat() {
        return riderLat;
    }

    public double getRiderLng() {
        return riderLng;
    }

    public double getDestLat() {
        return destLat;
    }

    public double getDestLng() {
        return destLng;
    }

    /**
     * Distance and time are measured from here on.
     */
    public void sendTripStartedNotification() {
        // Leaving "ontheway" ends arrival detection. new TimeDistanceCal(false) measures from
        // zero, unlike the resumed meter in onStartCommand.
        Common.getInstance().setLastTripStatus("started");
        timeDistanceCal = new TimeDistanceCal(false);
        notifyRider(new NotificationData("started", Common.getInstance().getCurrentUser().getPhone()));
    }

    /**
     * The driver confirmed the end: the fare is computed from the prices of the trip's area and
     * TripDetail opens in place of DriverTracking.
     */
    public void calculateCashFee() {
        // The connectivity check calls back at once on the caller's thread. Without a network the
        // trip stays open and the client only gets a message.
        isInternetAvailable(connected -> {
            if (!connected) {
                if (callbacks != null) {
                    callbacks.showMessage(getString(R.string.failed_to_end));
                }
                return;
            }
            // The meter is ended before any network read, so the time spent loading settings and
            // pricing is not counted.
            timeDistanceCal.end();
            Common.getInstance().loadSystemSettings(systemSettings -> {
                // Prices are read from Pricing/<car type>/<area>, where Common picks the area from
                // the rider's and the destination's addresses.
                String area = Common.getInstance().getPricingArea(Common.getInstance().getRiderAddress(), Common.getInstance().getDestinationAddress());
                FirebaseExtinsionsKt.queryData(FirebaseDatabase.getInstance().getReference("Pricing")
                        .child(Common.getInstance().getCurrentUser().getCarType()).child(area), pricing -> {
                    // A riderless trip has no rider wallet, so its balance is 0. Otherwise the
                    // balance is read from the rider's walletBalance, and a missing value counts
                    // as 0.
                    if (Common.getInstance().isInRiderLessTrip()) {
                        openTripDetail(systemSettings, pricing, 0);
                    } else {
                        FirebaseExtinsionsKt.queryData(FirebaseDatabase.getInstance().getReference(Common.user_rider_tbl)
                                .child(Common.getInstance().getNumber()).child("walletBalance"), wallet -> {
                            Float balance = wallet.getValue(Float.class);
                            openTripDetail(systemSettings, pricing, balance == null ? 0 : balance);
                            // Returning null gives the Kotlin Unit result that queryData's
                            // callback type expects.
                            return null;
                        });
                    }
                    return null;
                });
            });
        });
    }

    private void openTripDetail(SystemSettings systemSettings, DataSnapshot pricing, float riderWalletBalance) {
        // Each pricing field is unboxed into a float, so a missing field throws
        // NullPointerException.
        float farePrice = pricing.child("farePrice").getValue(Float.class);
        float timePrice = pricing.child("timePrice").getValue(Float.class);
        long distance = Common.getInstance().getTraveledDistance();
        long duration = Common.getInstance().getWaitTime();
        // newCost is held in Common as text and has to parse as a number.
        float remainingFare = Float.parseFloat(Common.getInstance().getNewCost());
        float total = Common.getInstance().calculateDynamicTripTotal(farePrice,
                pricing.child("distancePrice").getValue(Float.class),
                pricing.child("baseDistance").getValue(Float.class), timePrice,
                pricing.child("thresholdDistance").getValue(Float.class),
                pricing.child("longDistancePrice").getValue(Float.class),
                distance, duration, remainingFare);
        // Example: total 50 and commission percentage 0.1 give commission 5 and net income 45.
        float commission = total * systemSettings.getCommissionPercentage();
        // Example: wait time 4 at time price 0.5 costs 2.
        float waitTimeCost = duration * timePrice;

        // Both the start and the last location must be set by now; a null one throws when it is
        // read below.
        Location start = Common.getInstance().getmStarttlocation();
        Location end = Common.getInstance().getmLastlocation();
        LatLng endLatLng = new LatLng(end.getLatitude(), end.getLongitude());

        Trip trip = new Trip();
        trip.setDate(new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH).format(new Date()));
        trip.setTime(String.valueOf(Common.getInstance().getTripDuration()));
        trip.setTimestamp(System.currentTimeMillis());
        trip.setFrom(Common.getInstance().getRiderAddress());
        trip.setTo(Common.getInstance().getDestinationAddress());
        trip.setDriver(Common.getInstance().getCurrentUser().getPhone());
        trip.setRider(Common.getInstance().getNumber());
        trip.setOtherRiderPhone(Common.getInstance().getOtherRiderNumber());
        trip.setSendPackageData(Common.getInstance().getSendPackageData());
        trip.setRiderLess(Common.getInstance().isInRiderLessTrip());
        trip.setStartLocation(new Gson().toJson(new LatLng(start.getLatitude(), start.getLongitude())));
        trip.setEndLocation(new Gson().toJson(endLatLng));
        trip.setNewCost(remainingFare);
        trip.setWaitTime(duration);
        trip.setTraveledDistance(distance);
        trip.setWaitTimeCost(waitTimeCost);
        // The distance cost is what is left: total 50 minus fare 10, wait cost 2 and remaining
        // fare 3 gives 35. A negative remainder is clamped to 0.
        trip.setTraveledDistanceCost(Math.max(0, total - farePrice - waitTimeCost - remainingFare));
        trip.setTotalPaymentValue(total);
        trip.setCommission(commission);
        trip.setNetIncome(total - commission);
        // Only as much of the wallet as the fare needs is used: balance 20 against total 50 pays
        // 20, and balance 80 pays 50.
        trip.setWalletPaymentValue(Common.getInstance().isInRiderLessTrip() ? 0 : Math.min(riderWalletBalance, total));

        Common.getInstance().setEndLatLng(endLatLng);
        Intent intent = new Intent(this, TripDetail.class);
        intent.putExtra(TripDetail.EXTRA_KEY_TRIP, trip);
        intent.putExtra(TripDetail.EXTRA_KEY_WALLET_BALANCE, riderWalletBalance);
        // Starting an activity from a service needs NEW_TASK. CLEAR_TASK empties the existing
        // task, so TripDetail replaces DriverTracking there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Common.getInstance().setTripDetailIntent(intent);
        startActivity(intent);
    }

    /**
     * The driver cancels from the bottom sheet.
     */
    public void sendCancelTrip() {
        // The cancel goes out before endTrip calls clearInfoFromDB, while Common still holds the
        // riderless flag that notifyRider checks.
        notifyRider(new NotificationData("cancel", Common.getInstance().getCurrentUser().getPhone()));
        endTrip();
        if (callbacks != null) {
            callbacks.onTripFinished();
        }
    }

    /**
     * This only checks that the active network reports itself connected; it does not test whether
     * a server can be reached.
     */
    public void isInternetAvailable(Consumer<Boolean> callback) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        callback.accept(activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Sends the trip key and total to the rider, then clears the trip and stops the service.
     * Unlike endTrip, it does not write is_available.
     */
    public void sendDroppOffNotification(String tripKey, float netTotal) {
        NotificationData notificationData = new NotificationData("dropoff", Common.getInstance().getCurrentUser().getPhone());
        notificationData.tripId = tripKey;
        notificationData.tripTotal = String.valueOf(netTotal);
        notifyRider(notificationData);
        Common.getInstance().clearInfoFromDB();
        // true removes the ongoing notification together with the foreground state.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Clears the trip, makes the driver available again and stops the service.
     */
    private void endTrip() {
        Common.getInstance().clearInfoFromDB();
        // Writing true at once makes the driver available without waiting for the next fix.
        Common.getInstance().getIsAvailableRef().setValue(true);
        stopForeground(true);
        stopSelf();
    }

    /**
     * A riderless trip has nobody to tell.
     */
    private void notifyRider(NotificationData notificationData) {
        if (Common.getInstance().isInRiderLessTrip())
            return;
        // The send is queued asynchronously, and IGNORE_RESPONSE ignores both replies and
        // failures.
        Common.getInstance().getFCMService().sendMessage(new Sender(riderToken, notificationData)).enqueue(IGNORE_RESPONSE);
    }
}
