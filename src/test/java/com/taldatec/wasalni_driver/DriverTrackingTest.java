/*
 * Runs the trip screen DriverTracking together with DriverTrackingService under Robolectric, from
 * a trip already accepted to TripDetail or back to DriverHome. acceptedTrip seeds the in-memory
 * database and the shared Common store as an accepted request leaves them, builds the service and
 * the screen, wires the bind by hand and captures the map, and the trip tests call it first. GPS
 * fixes go through the service's shadow LocationManager, and the main looper is idled after each
 * step so that callbacks and database listeners have run before anything is asserted. All state
 * lives in Common and the database, and tearDown clears it through TestSupport.reset.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Helper.TimeDistanceCal;
import com.taldatec.wasalni_driver.Service.DriverTrackingService;
import com.taldatec.wasalni_driver.model.SendPackageData;
import com.taldatec.wasalni_driver.model.Trip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The trip screen and its service, from the accepted request to TripDetail or home. */
@RunWith(RobolectricTestRunner.class)
public class DriverTrackingTest {
    /**
     * Key of the rider's record in RidersInformation and the number given to Common, which is how
     * the screen finds the name "Mona".
     */
    static final String RIDER = "01200000002";
    static final long REQUEST = 77;
    /**
     * Pickup (LAT, LNG) and destination (DLAT, DLNG) go into the intent extras, and the fixes in
     * driveAndEnd are offsets from the pickup.
     */
    private static final double LAT = 29.07, LNG = 31.10, DLAT = 29.09, DLNG = 31.12;

    /**
     * Only set by acceptedTrip, so tests that skip it must build their own activity.
     */
    ActivityController<DriverTracking> screen;
    private ServiceController<DriverTrackingService> service;
    /**
     * Filled by the getMapAsync callback at the end of acceptedTrip and read for its markers.
     */
    private GoogleMap map;

    @After
    public void tearDown() throws Exception {
        // Without this the database tree, its listener registrations, Common and Paper would carry
        // one test's trip into the next.
        reset();
    }

    /**
     * Prices, settings and the rider as the office keeps them, the trip as Customercall.startTrip
     * leaves it, and DriverTracking opened with its service running and bound.
     */
    void acceptedTrip() {
        englishAndBatteryAllowed();
        signedIn("TokTok");
        // The driver's wallet balance, with the seeded rider and pricing records, is part of what
        // the screen and the fare code read.
        db("DriversInformation/" + PHONE + "/walletBalance").setValue(50);
        Map<String, Object> rider = new HashMap<>();
        rider.put("first_Name", "Mona");
        // The rider's wallet balance of 7 is what the arrival test later expects as the wallet
        // payment.
        rider.put("walletBalance", 7);
        db("RidersInformation/" + RIDER).setValue(rider);
        // A 10% commission, checked against the fare in the arrival test.
        db("SystemSettings/commissionPercentage").setValue(0.1);
        Map<String, Object> prices = new HashMap<>();
        prices.put("farePrice", 10);
        prices.put("distancePrice", 0.01);
        prices.put("baseDistance", 500);
        prices.put("timePrice", 0.05);
        prices.put("thresholdDistance", 5000);
        prices.put("longDistancePrice", 1.5);
        // Stored under TokTok because the signed-in driver's car type is TokTok.
        db("Pricing/TokTok/main").setValue(prices);
        Common common = Common.getInstance();
        // The callback does nothing, and idle() lets the settings read be delivered before the
        // screen opens.
        common.loadSystemSettings(settings -> { });
        idle();

        // Both flags are set, and the same intent is stored in Common so the screen can be opened
        // again from it later.
        Intent call = new Intent(app(), DriverTracking.class).putExtra("lat", LAT).putExtra("lng", LNG)
                .putExtra("dlat", DLAT).putExtra("dlng", DLNG).putExtra("customerId", "riderToken")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        common.setRiderRequestID(REQUEST);
        common.clearInfoFromDB();
        common.setDriverTrackingIntent(call);
        common.setTripInProgress(true);
        // The screen moves this pending status on to "ontheway" when it opens, which the arrival
        // test checks.
        common.setLastTripStatus("pending_v2");
        common.setNumber(RIDER);
        // The arrival test passes the same 5 as the last argument when it recomputes the expected
        // total.
        common.setNewCost("5");
        common.setRiderAddress("Nile St, Beni Suef");
        common.setDestinationAddress("Salah Salem St, Beni Suef");
        // The driver is marked unavailable, and the arrival test checks that a failed end does not
        // set this back to true.
        common.getIsAvailableRef().setValue(false);

        // The service is brought up first: ServiceController.create() runs the main looper, and the
        // map must not get ready (and bind) before the service has had its start command.
        service = Robolectric.buildService(DriverTrackingService.class).create();
        // ServiceController.create() has already run the main looper, so the service exists before
        // the screen asks for it.
        screen = Robolectric.buildActivity(DriverTracking.class, call).create().start().postCreate(null).resume();
        ShadowApplication host = shadowOf((Application) app());
        // The first start request recorded carries the STOP action, and the next one is the start
        // of DriverTrackingService, which is then replayed into the real service.
        assertEquals("STOP", host.getNextStartedService().getAction());
        Intent start = host.getNextStartedService();
        assertEquals(DriverTrackingService.class.getName(), start.getComponent().getClassName());
        ComponentName name = new ComponentName(app(), DriverTrackingService.class);
        // Robolectric does not bind on its own, and registering the binder from onBind makes the
        // screen's bindService connect to this service instance.
        host.setComponentNameAndServiceForBindService(name, service.get().onBind(start));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        // Reports the service as running to ActivityManager so any check of running services finds
        // it.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Delivers the recorded start intent so the service has its start command before the map
        // gets ready and binds.
        service.withIntent(start).startCommand(0, 1);
        screen.visible();
        ((SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idle();
        // Clears the requests made while opening, so a later getNextStartedService returns only
        // what a test step caused.
        host.clearStartedServices();
    }

    /** A GPS fix some seconds after the last, delivered as LocationManager delivers it to the service. */
    private Location fix(int seconds, double lat, double lng, float speed, float accuracy) {
        // Moving the looper clock also moves System.currentTimeMillis and SystemClock, so each fix
        // is stamped the given number of seconds after the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setSpeed(speed);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered to the listeners registered on the service's LocationManager, and the idle()
        // below runs what they post.
        shadowOf((LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        return fix;
    }

    /**
     * Confirms the latest AlertDialog with its positive button, then lets the result run.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Arrival, start, a drive with a stop whose move is within the fix's accuracy, and the confirmed
     * end; returns the TripDetail intent. (The waiting time counts wall-clock seconds, which the
     * looper's clock does not move, so it is taken from Common below.)
     */
    Intent driveAndEnd() {
        // One button serves for arrival, start and end, and it is enabled only when a step is
        // possible.
        Button button = screen.get().findViewById(R.id.btnStartTrip);
        // 0.02 degrees of latitude is about 2.2 km from the pickup, too far for arrival, so the
        // button stays disabled.
        fix(10, LAT - 0.02, LNG, 10, 10);
        assertFalse(button.isEnabled());
        // 0.001 degrees is about 110 m from the pickup, close enough for the status to become
        // "arrived" and the button to be enabled.
        Location pickup = fix(10, LAT - 0.001, LNG, 5, 10);
        assertTrue(button.isEnabled());
        assertEquals("arrived", Common.getInstance().getLastTripStatus());

        button.performClick();
        assertEquals("started", Common.getInstance().getLastTripStatus());
        // The destination marker is the last one added, at DLAT.
        Marker destination = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(screen.get().getString(R.string.user_destination), destination.getTitle());
        assertEquals(DLAT, destination.getPosition().latitude, 0);

        // A stop: speed 0, and about 9 m (0.00008 degrees) from the pickup fix, which is inside
        // its 20 m accuracy, so the assertion below leaves it out of the distance.
        fix(60, LAT - 0.00092, LNG, 0, 20);
        Location a = fix(60, LAT + 0.004, LNG, 10, 10);
        Location b = fix(60, LAT + 0.010, LNG, 10, 10);
        // The distance is the pickup-to-a leg (0.005 degrees, about 555 m) plus the a-to-b leg
        // (0.006 degrees, about 665 m), each rounded to whole metres before they are added.
        assertEquals(Math.round(pickup.distanceTo(a)) + Math.round(a.distanceTo(b)), Common.getInstance().getTraveledDistance());

        // Ending asks for confirmation first, and the result is null when no activity followed, as
        // happens when the end fails.
        button.performClick();
        yes();
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    @Test
    public void arrivalStartAndEndOpenTripDetailWithTheFare() {
        acceptedTrip();
        // The title shows the first name read from the rider's record.
        assertEquals("Mona", ((TextView) screen.get().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("ontheway", Common.getInstance().getLastTripStatus());
        // The first marker is the pickup.
        assertEquals(LAT, map.getMarkers().get(0).getPosition().latitude, 0);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network the end fails: no TripDetail, the driver stays unavailable, a snackbar
        // shows failed_to_end, and the button is enabled again for a retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(driveAndEnd());
        assertEquals(false, read("Drivers/TokTok/" + PHONE + "/is_available"));
        TextView snackbar = screen.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.get().getString(R.string.failed_to_end), snackbar.getText().toString());
        Button button = screen.get().findViewById(R.id.btnStartTrip);
        assertTrue(button.isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        button.performClick();
        yes();
        Intent detail = nextStarted(screen.get());
        assertEquals(TripDetail.class.getName(), detail.getComponent().getClassName());
        Trip trip = (Trip) detail.getSerializableExtra(TripDetail.EXTRA_KEY_TRIP);
        // Recomputes the expected fare from the same figures seeded in Pricing (10, 0.01, 500,
        // 0.05, 5000, 1.5), with the distance and wait time Common recorded and the new cost of 5.
        float total = Common.getInstance().calculateDynamicTripTotal(10, 0.01f, 500, 0.05f, 5000, 1.5f,
                Common.getInstance().getTraveledDistance(), Common.getInstance().getWaitTime(), 5);
        assertEquals(total, trip.getTotalPaymentValue(), 0);
        // 10% of the total, as set in commissionPercentage, with a small tolerance for float
        // rounding.
        assertEquals(total * 0.1f, trip.getCommission(), 0.001);
        // The rider's whole balance of 7 is taken from the wallet and also passed on as the
        // wallet-balance extra.
        assertEquals(7, trip.getWalletPaymentValue(), 0);
        assertEquals(7, detail.getFloatExtra(TripDetail.EXTRA_KEY_WALLET_BALANCE, 0), 0);
    }

    @Test
    public void updatesLessThanASecondApartStillAddUp() throws Exception {
        signedIn("TokTok");
        TimeDistanceCal measure = new TimeDistanceCal(false);
        for (int i = 0; i < 8; i++) {
            Thread.sleep(400);
            // The fix carries no position, so only the time between updates matters here.
            measure.update(new Location(LocationManager.GPS_PROVIDER));
        }
        assertTrue(Common.getInstance().getTripDuration() >= 3);
    }

    @Test
    public void theAddressCardIsInThePeekHeightBeforeAnyLayout() {
        englishAndBatteryAllowed();
        signedIn("TokTok");
        // Set before the activity is created, which is a trip already on the way to the rider.
        Common.getInstance().setLastTripStatus("ontheway");
        // The activity is created but never laid out, and it gets no trip intent.
        LinearLayout sheet = Robolectric.buildActivity(DriverTracking.class).create().get().findViewById(R.id.layout_bottomsheet);
        new MyBottomSheetDialog(sheet, null);
        int address = sheet.findViewById(R.id.card_address).getMeasuredHeight();
        assertTrue(address > 0);
        // The peek height must already cover both the status card and the address card from their
        // measured heights.
        assertTrue(BottomSheetBehavior.from(sheet).getPeekHeight() > sheet.findViewById(R.id.card_status).getMeasuredHeight() + address);
    }

    @Test
    public void reconnectingWithNoStatusRecordedKeepsTheScreen() {
        acceptedTrip();
        // A screen reopened while no status is recorded, as after a reconnection.
        Common.getInstance().setLastTripStatus(null);
        DriverTracking again = Robolectric.buildActivity(DriverTracking.class, Common.getInstance().getDriverTrackingIntent()).setup().get();
        idle();
        again.findViewById(R.id.btnStartTrip).performClick();
        // Pressing the button with no status must not close the screen.
        assertFalse(again.isFinishing());
    }

    @Test
    public void callReceiverOfAPackageDialsTheReceiver() {
        acceptedTrip();
        // The other rider's number and the package receiver's number differ, and the call goes to
        // the other rider's number.
        Common.getInstance().setOtherRiderNumber("01500000003");
        Common.getInstance().setSendPackageData(new SendPackageData("01600000004", "box"));
        // Without CALL_PHONE the button would not place the call.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.get().findViewById(R.id.callBtn).performClick();
        assertEquals("tel:01500000003", nextStarted(screen.get()).getData().toString());
    }

    /**
     * The checks shared by both cancel paths: DriverHome opened, the screen finishing, the trip
     * cleared, the driver available again, and the service stopped by itself.
     */
    private void assertEndedOnHome() {
        idle();
        assertEquals(DriverHome.class.getName(), nextStarted(screen.get()).getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        assertFalse(Common.getInstance().isTripInProgress());
        assertEquals(true, read("Drivers/TokTok/" + PHONE + "/is_available"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void driversCancelEndsOnDriverHome() {
        acceptedTrip();
        screen.get().findViewById(R.id.ivClose).performClick();
        yes();
        assertEndedOnHome();
    }

    @Test
    public void ridersCancelEndsOnDriverHome() {
        acceptedTrip();
        // Setting the status is how a cancel from the rider reaches the screen, which then sends
        // it to the service in a start intent.
        Common.getInstance().setLastTripStatus("canceled");
        Intent told = shadowOf((Application) app()).getNextStartedService();
        assertEquals("canceled", told.getStringExtra(DriverTracking.ONGONIG_TRIP_STATUS_EXTRA));
        // Delivered by hand as the service's second start command, since Robolectric does not run
        // started services itself.
        service.withIntent(told).startCommand(0, 2);
        assertEndedOnHome();
    }
}
