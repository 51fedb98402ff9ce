/*
 * Tests how MyFirebaseMessaging handles pushed trip requests and how the Customercall screen
 * answers them. setUp signs in a TokTok driver, stores a 30-second rider-confirmation wait,
 * registers the ringtone with Robolectric's media player, reports the keyguard as locked and
 * builds the service. push() hands a data map to onMessageReceived. ring() writes the pending
 * status and pushes build "2" for request 17. It then opens the screen from the notification's
 * full-screen intent, the path that accept, decline, cancel and timeout tests start from. Other
 * tests check pushes with other build numbers and cancels naming another request id.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Service.MyFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A trip request pushed to the driver, and the request screen. */
@RunWith(RobolectricTestRunner.class)
public class TripRequestTest {
    private static final String RIDER = "01200000002";
    /**
     * The node where the screen writes the driver's answer: rider, request id 17, then this
     * driver's phone.
     */
    private static final String REQUEST = "PendingRequests/" + RIDER + "/17/" + PHONE;
    private final Application app = (Application) app();
    private MyFirebaseMessaging messaging;

    @Before
    public void setUp() {
        englishAndBatteryAllowed();
        signedIn("TokTok");
        // This 30 is the wait riderCancelOrNoConfirmationCloses steps through as 29 seconds and
        // then 1 more.
        db("SystemSettings/waitTimeForRiderConfirmation").setValue(30L);
        // The callback is empty; the idle() that follows lets the settings load finish before any
        // push arrives.
        Common.getInstance().loadSystemSettings(s -> {
        });
        idle();
        // Robolectric's media player needs info registered for a data source before it accepts it;
        // here the ringtone lasts 60_000 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ringtone),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // With the device locked, ring() finds the request screen through the notification's
        // full-screen intent instead of a started activity.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        messaging = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private void push(String buildNumber, String requestID, String status) {
        Map<String, String> data = new HashMap<>();
        // A null build number leaves the key out entirely, which is how
        // otherBuildNumbersOpenNoRequest sends a push with no build number.
        if (buildNumber != null)
            data.put("buildNumber", buildNumber);
        data.put("requestID", requestID);
        data.put("status", status);
        data.put("riderToken", "rider-token");
        // The rider's number is appended right after the pickup JSON; the accept test expects
        // Common.getNumber() to return exactly that suffix.
        data.put("locationInfo", "{\"latitude\":29.07,\"longitude\":31.09}" + RIDER);
        data.put("destinationInfo", "{\"latitude\":29.1,\"longitude\":31.2}");
        // This 25 reappears as Common.getNewCost() once the trip is confirmed.
        data.put("newCost", "25");
        data.put("title", "trip_waiting");
        data.put("body", "online_now");
        messaging.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    private Notification notification() {
        // The request's notification is posted with id 1; when nothing was posted this returns
        // null.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The rider app's pending request, its push, and the screen its full-screen notification opens. */
    private Customercall ring() throws Exception {
        // The pending status is written before the push, so the screen opens on a request that
        // already exists in the database.
        db(REQUEST).setValue(Customercall.FINDER_STATUS_PENDING);
        push("2", "17", MyFirebaseMessaging.STATUS_PENDING);
        assertEquals(17, Common.getInstance().getRiderRequestID());
        assertEquals(MyFirebaseMessaging.STATUS_PENDING, Common.getInstance().getLastTripStatus());
        Intent intent = shadowOf(notification().fullScreenIntent).getSavedIntent();
        assertEquals(Customercall.class.getName(), intent.getComponent().getClassName());
        Customercall screen = Robolectric.buildActivity(Customercall.class, intent).setup().get();
        backgroundDone();
        return screen;
    }

    private static void accept(Customercall screen) {
        Button accept = screen.findViewById(R.id.acceptBtn);
        assertTrue(accept.isEnabled());
        accept.performClick();
        idle();
        assertEquals(Customercall.FINDER_STATUS_DRIVER_ACCEPTED, read(REQUEST));
    }

    @Test
    public void acceptedAndConfirmedRequestStartsTheTrip() throws Exception {
        Customercall screen = ring();
        accept(screen);

        // This write is the rider's confirmation, which is what moves the driver on to
        // DriverTracking.
        db(REQUEST).setValue(Customercall.FINDER_STATUS_CONFIRMED);
        idle();

        assertEquals(DriverTracking.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(Common.getInstance().isTripInProgress());
        assertEquals(RIDER, Common.getInstance().getNumber());
        assertEquals("25", Common.getInstance().getNewCost());
        // After the confirmation the driver is marked unavailable.
        assertEquals(false, read("Drivers/TokTok/" + PHONE + "/is_available"));
    }

    @Test
    public void declineWritesTheRejectionAndCloses() throws Exception {
        Customercall screen = ring();

        // canelBtn is the decline button.
        screen.findViewById(R.id.canelBtn).performClick();
        idle();

        assertEquals(Customercall.FINDER_STATUS_DRIVER_REJECTED, read(REQUEST));
        assertEquals(app.getString(R.string.cancel_trip_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void riderCancelOrNoConfirmationCloses() throws Exception {
        Customercall screen = ring();
        // Removing the whole request node, and not just this driver's entry, counts as the rider
        // cancelling.
        db("PendingRequests/" + RIDER + "/17").setValue(null);
        idle();
        assertEquals(app.getString(R.string.trip_canceled_by_rider_message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The toast from the first round is cleared, so the check below can only pass on a toast
        // from the timeout.
        ShadowToast.reset();
        screen = ring();
        accept(screen);
        // After accepting, 29 of the 30 configured seconds pass without the screen closing; the
        // final second closes it with the cancellation toast and starts no trip.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.trip_canceled_by_rider_message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertNull(nextStarted(screen));
    }

    @Test
    public void otherBuildNumbersOpenNoRequest() {
        // Build "1" and a missing build number are both ignored: no notification, no stored
        // request id, no activity.
        push("1", "17", MyFirebaseMessaging.STATUS_PENDING);
        push(null, "17", MyFirebaseMessaging.STATUS_PENDING);
        assertNull(notification());
        assertEquals(0, Common.getInstance().getRiderRequestID());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Build "3" does not open the request; it sends the driver home with UPDATE_REQUIRED set.
        push("3", "17", MyFirebaseMessaging.STATUS_PENDING);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverHome.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(MyFirebaseMessaging.UPDATE_REQUIRED, false));
        assertEquals(0, Common.getInstance().getRiderRequestID());
    }

    @Test
    public void cancelClearsOnlyTheHeldRequest() {
        push("2", "17", MyFirebaseMessaging.STATUS_PENDING);

        // A cancel for request 18 while 17 is held changes nothing, so both the id and the status
        // keep their pending values.
        push("2", "18", MyFirebaseMessaging.STATUS_CANCELED);
        assertEquals(17, Common.getInstance().getRiderRequestID());
        assertEquals(MyFirebaseMessaging.STATUS_PENDING, Common.getInstance().getLastTripStatus());

        // A cancel for the held id 17 resets the id to 0 and records the canceled status.
        push("2", "17", MyFirebaseMessaging.STATUS_CANCELED);
        assertEquals(0, Common.getInstance().getRiderRequestID());
        assertEquals(MyFirebaseMessaging.STATUS_CANCELED, Common.getInstance().getLastTripStatus());
    }
}
