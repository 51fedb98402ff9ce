/*
 * Tests the payment screen using a trip that DriverTrackingTest accepts and ends; the intent from
 * driveAndEnd carries the Trip. The first test checks when Confirm is enabled, overpays by 2, and
 * then reads back the history row, both wallets, the request, availability, the last push and the
 * next screen. The second opens TripDetail without a trip and clicks before and after the activity
 * starts.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.DriverTrackingTest.REQUEST;
import static com.taldatec.wasalni_driver.DriverTrackingTest.RIDER;
import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldatec.wasalni_driver.model.Trip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** The payment screen the service opens at the end of a trip. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void confirmedPaymentWritesTheTripAndBothWalletsAndGoesHome() throws Exception {
        DriverTrackingTest tracking = new DriverTrackingTest();
        tracking.acceptedTrip();
        Intent intent = tracking.driveAndEnd();
        // The tracking screen is torn down before TripDetail is built, so only the payment screen
        // is live when Confirm is clicked.
        tracking.screen.destroy();
        Trip trip = (Trip) intent.getSerializableExtra(TripDetail.EXTRA_KEY_TRIP);
        TripDetail detail = Robolectric.buildActivity(TripDetail.class, intent).setup().get();
        idle();

        EditText paid = detail.findViewById(R.id.etxtPaidAmount);
        Button confirm = detail.findViewById(R.id.btnConfirmPayment);
        // The cash the driver should collect is the total minus the wallet part, rounded by
        // Math.round; e.g. 25.4 - 3.0 = 22.4 gives 22.
        float netTotal = Math.round(trip.getTotalPaymentValue() - trip.getWalletPaymentValue());
        // Confirm stays off one below the net total and for a lone '.', and comes on at the net
        // total itself.
        paid.setText(String.valueOf(netTotal - 1));
        assertFalse(confirm.isEnabled());
        paid.setText(".");
        assertFalse(confirm.isEnabled());
        paid.setText(String.valueOf(netTotal));
        assertTrue(confirm.isEnabled());
        // The driver takes 2 more than the net total; below, that 2 shows up as a credit to the
        // rider and a debit to the driver.
        paid.setText(String.valueOf(netTotal + 2));
        // Fetched before the click but read after it; its last entry is expected to be the
        // drop-off push.
        List<String> pushes = pushesSent();
        confirm.performClick();
        idle();

        Map<?, ?> history = (Map<?, ?>) read("TripsHistory");
        assertEquals(1, history.size());
        // History holds exactly one row, so its only key is the new trip's id, which is also
        // written to the request as driverFinish;<id>.
        String key = (String) history.keySet().iterator().next();
        Map<?, ?> row = (Map<?, ?>) history.get(key);
        assertEquals(PHONE, row.get("driver"));
        assertEquals(trip.getTotalPaymentValue(), ((Number) row.get("totalPaymentValue")).floatValue(), 0.001);
        assertEquals(trip.getNetIncome(), ((Number) row.get("netIncome")).floatValue(), 0.001);
        // The rider's balance is the starting 7, less the wallet part of the fare, plus the 2
        // overpaid.
        assertEquals(7 - trip.getWalletPaymentValue() + 2,
                ((Number) read("RidersInformation/" + RIDER + "/walletBalance")).floatValue(), 0.001);
        // The driver's balance is the starting 50 plus net income, less all cash taken; e.g. net
        // income 20 and net total 22 give 50 + 20 - 24 = 46.
        assertEquals(50 + trip.getNetIncome() - (netTotal + 2),
                ((Number) read("DriversInformation/" + PHONE + "/walletBalance")).floatValue(), 0.001);
        assertEquals("driverFinish;" + key, read("PendingRequests/" + RIDER + "/" + REQUEST + "/" + PHONE));
        assertEquals(true, read("Drivers/TokTok/" + PHONE + "/is_available"));
        // The rider app matches the drop-off to its request by this id.
        JsonObject dropOff = JsonParser.parseString(pushes.get(pushes.size() - 1)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("dropoff", dropOff.get("title").getAsString());
        assertEquals(REQUEST, dropOff.get("requestID").getAsLong());
        assertEquals(DriverHome.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    /** As after a restart: no trip in the screen's intent, the one the service stored is used. */
    @Test
    public void theStoredTripIsPaidWithItsBalanceOnceTheServiceIsConnected() {
        DriverTrackingTest tracking = new DriverTrackingTest();
        tracking.acceptedTrip();
        Trip trip = (Trip) tracking.driveAndEnd().getSerializableExtra(TripDetail.EXTRA_KEY_TRIP);
        tracking.screen.destroy();
        // Only create() runs, so the activity is not started and, as the test's description puts
        // it, the service is not yet connected.
        ActivityController<TripDetail> screen = Robolectric.buildActivity(TripDetail.class, new Intent(app(), TripDetail.class)).create();
        TripDetail detail = screen.get();
        ((EditText) detail.findViewById(R.id.etxtPaidAmount)).setText(String.valueOf(Math.round(trip.getTotalPaymentValue() - trip.getWalletPaymentValue())));
        Button confirm = detail.findViewById(R.id.btnConfirmPayment);

        // A click at this stage must not begin a payment, so the button is still enabled
        // afterwards.
        confirm.performClick();
        assertTrue(confirm.isEnabled());
        // Starting and resuming the activity connects it to the service; after that, the second
        // click pays the stored trip.
        screen.start().resume().visible();
        idle();
        confirm.performClick();
        idle();

        // There is no overpayment here, so the rider's balance is 7 less only the wallet part.
        assertEquals(7 - trip.getWalletPaymentValue(), ((Number) read("RidersInformation/" + RIDER + "/walletBalance")).floatValue(), 0.001);
        assertEquals(DriverHome.class.getName(), nextStarted(detail).getComponent().getClassName());
    }
}
