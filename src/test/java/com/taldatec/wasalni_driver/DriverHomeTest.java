/*
 * Drives the DriverHome screen under Robolectric, with a created HomeService standing in for
 * Android's service binding. The home helper builds and idles the activity. opens fires a toolbar
 * menu item and returns the class it launched. serviceActions drains Robolectric's started-service
 * queue, so each call reports only the intents sent since the previous call. The tests cover going
 * online, the location permission gate, the update dialog, sign-out, signing in again and a
 * riderless trip.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Service.HomeService;
import com.taldatec.wasalni_driver.Service.MyFirebaseMessaging;
import com.taldatec.wasalni_driver.ui.commissionwallet.CommissionWalletActivity;
import com.taldatec.wasalni_driver.ui.tripincome.TripsIncomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.paperdb.Paper;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class DriverHomeTest {
    private final Application app = (Application) app();
    /**
     * Kept so that tests can call the service directly, or deliver commands and destroy it, after
     * the screen has bound to it.
     */
    private ServiceController<HomeService> service;

    @Before
    public void signIn() {
        englishAndBatteryAllowed();
        signedIn("TokTok");
        // The driver allowed the location when asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // bindService hands back the binder of the running HomeService, as Android does.
        service = Robolectric.buildService(HomeService.class).create();
        // Registers the binder from onBind(null), so a bind to HomeService hands back this very
        // service object instead of none.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomeService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static DriverHome home(Intent intent) {
        DriverHome home = Robolectric.buildActivity(DriverHome.class, intent).setup().get();
        // Idling after setup lets posted and asynchronous start-up work finish before a test
        // inspects anything.
        idle();
        return home;
    }

    private static Menu menu(DriverHome home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private static String opens(DriverHome home, int item) {
        // performIdentifierAction returns true only when the item was handled. The launched class
        // is then read from the intent nextStarted returns.
        assertTrue(menu(home).performIdentifierAction(item, 0));
        return nextStarted(home).getComponent().getClassName();
    }

    /** Actions of the services started (or bound) since the last call. */
    private List<String> serviceActions() {
        List<String> actions = new ArrayList<>();
        // Each getNextStartedService call removes one intent, so the loop empties the queue until
        // it returns null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void startGoesOnlineAndTheMenuOpensEachScreen() {
        DriverHome home = home(new Intent(app, DriverHome.class));

        // contains rather than equals, so that other service intents sent at start-up don't fail
        // the check.
        assertTrue(serviceActions().contains("START"));
        String[] token = new String[1];
        // getToken is asynchronous and the listener runs only once idle() lets it. The one-element
        // array gives the lambda somewhere to write, since captured locals must be effectively
        // final.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> token[0] = t);
        idle();
        assertEquals(token[0], read("Tokens/" + PHONE + "/token"));
        // A normal start shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Hidden here; the riderless test shows this item appearing after a timeout message.
        assertFalse(menu(home).findItem(R.id.action_riderless).isVisible());

        assertEquals(TripsActivity.class.getName(), opens(home, R.id.action_trips));
        assertEquals(TripsIncomeActivity.class.getName(), opens(home, R.id.action_income));
        assertEquals(CommissionWalletActivity.class.getName(), opens(home, R.id.action_wallet));
    }

    @Test
    public void goesOnlineOnlyOnceTheLocationIsAllowed() {
        // Denied first, so the screen has to ask and must hold back START until it gets an answer.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverHome home = home(new Intent(app, DriverHome.class));

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertFalse(serviceActions().contains("START"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests by itself. The test grants the
        // permission and then delivers the result through the request's own code.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(serviceActions().contains("START"));
    }

    @Test
    public void updateRequiredShowsTheDialog() {
        // The UPDATE_REQUIRED extra on the launch intent is the only difference from a normal
        // start.
        home(new Intent(app, DriverHome.class).putExtra(MyFirebaseMessaging.UPDATE_REQUIRED, true));

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.update_required_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void signOutForgetsTheLoginAndTheTripAndGoesOffline() {
        Paper.book().write("saved_phone", PHONE);
        Paper.book().write("saved_pass", PASSWORD);
        Common.getInstance().setTripInProgress(true);
        DriverHome home = home(new Intent(app, DriverHome.class));
        // Drains the start-up service intents, so that the list after sign-out can be compared
        // exactly.
        serviceActions();
        service.get().onLocationUpdate(location(29.0661, 31.0994));
        // The location update is expected to publish the driver under Drivers/TokTok/PHONE, which
        // sign-out must later remove.
        assertNotNull(read("Drivers/TokTok/" + PHONE));

        assertEquals(Driver_Login.class.getName(), opens(home, R.id.action_sign_out));

        // Exactly one STOP and nothing else started.
        assertEquals(Collections.singletonList("STOP"), serviceActions());
        assertNull(Paper.book().read("saved_phone"));
        assertNull(Paper.book().read("saved_pass"));
        assertNull(Common.getInstance().getCurrentUser());
        assertFalse(Common.getInstance().isTripInProgress());
        // Android hands the STOP to the service, and destroys it, after the menu action.
        service.withIntent(new Intent(app, HomeService.class).setAction("STOP")).startCommand(0, 2).destroy();
        assertNull(read("Drivers/TokTok/" + PHONE));
    }

    @Test
    public void signingInAgainLoadsTheSettings() {
        // The settings value of 30 is what the second sign-in must load again.
        db("SystemSettings/waitTimeForRiderConfirmation").setValue(30L);
        DriverHome home = home(new Intent(app, DriverHome.class));
        assertTrue(menu(home).performIdentifierAction(R.id.action_sign_out, 0));
        // Sign-out drops the loaded settings, so the 30 seen after logging in can only come from
        // the new sign-in.
        assertNull(Common.getInstance().getSystemSettings());

        // The login screen is built from the intent that sign-out started, as the system would
        // build it.
        Driver_Login screen = Robolectric.buildActivity(Driver_Login.class, nextStarted(home)).setup().get();
        ((EditText) screen.findViewById(R.id.driver_phone)).setText(PHONE);
        ((EditText) screen.findViewById(R.id.driver_pass)).setText(PASSWORD);
        screen.findViewById(R.id.login).performClick();
        idle();
        // Opens the home from the intent the login started, as a successful login would.
        home(nextStarted(screen));

        assertEquals(30L, Common.getInstance().getSystemSettings().getWaitTimeForRiderConfirmation());
    }

    @Test
    public void riderlessTripIsAcceptedByItselfAndStarts() throws Exception {
        db("SystemSettings/riderlessTripNumber").setValue("01500000000");
        // The coordinates of this location are the ones expected in locationInfo below.
        Common.getInstance().setmLastlocation(location(29.5, 31.25));
        DriverHome home = home(new Intent(app, DriverHome.class));
        // The last request held timed out before.
        Common.getInstance().setRiderRequestID(17);
        Map<String, String> timeout = new HashMap<>();
        timeout.put("buildNumber", "2");
        timeout.put("requestID", "17");
        timeout.put("status", MyFirebaseMessaging.STATUS_TIMEOUT);
        timeout.put("title", "trip_waiting");
        timeout.put("body", "online_now");
        Robolectric.buildService(MyFirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(timeout));

        // The riderless item is visible only now, after the timeout.
        assertTrue(menu(home).findItem(R.id.action_riderless).isVisible());
        assertTrue(menu(home).performIdentifierAction(R.id.action_riderless, 0));
        Intent call = nextStarted(home);
        assertEquals(Customercall.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("riderless", false));
        // locationInfo is the location as JSON followed directly by the riderless number, with no
        // separator.
        assertEquals("{\"latitude\":29.5,\"longitude\":31.25}01500000000", call.getStringExtra("locationInfo"));

        // The request screen asks to lift the lock screen it shows over.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Customercall screen = Robolectric.buildActivity(Customercall.class, call).setup().get();
        backgroundDone();

        Intent tracking = nextStarted(screen);
        assertEquals(DriverTracking.class.getName(), tracking.getComponent().getClassName());
        // Accepting by itself puts the trip in progress as a riderless trip for that number, and
        // marks the driver unavailable.
        assertTrue(Common.getInstance().isTripInProgress());
        assertTrue(Common.getInstance().isInRiderLessTrip());
        assertEquals("01500000000", Common.getInstance().getNumber());
        assertEquals(false, read("Drivers/TokTok/" + PHONE + "/is_available"));
        // Only create() runs, so this checks that the tracking screen keeps itself open in
        // onCreate given the saved trip state.
        assertFalse(Robolectric.buildActivity(DriverTracking.class, tracking).create().get().isFinishing());
    }
}
