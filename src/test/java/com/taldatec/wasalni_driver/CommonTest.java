/*
 * Checks that Common keeps trip state in its ObjectBox store across a simulated process death, and
 * that clearing a trip or signing out resets it. It also pins the fare and pricing-area results to
 * fixed numbers. restart reaches private fields by reflection. It closes the singleton's BoxStore
 * and nulls the singleton, so the next getInstance builds a fresh Common that has to read
 * everything back from the store.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.model.SendPackageData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import io.objectbox.BoxStore;

/** Trip state kept across a restart, and the fare rules. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** As when the process dies: the store is closed and the next getInstance starts afresh on it. */
    private static Common restart() throws Exception {
        Field boxStore = Common.class.getDeclaredField("boxStore");
        boxStore.setAccessible(true);
        ((BoxStore) boxStore.get(Common.getInstance())).close();
        Field singleton = Common.class.getDeclaredField("commonSingleton");
        singleton.setAccessible(true);
        // The field is static, so the instance argument to set is null.
        singleton.set(null, null);
        return Common.getInstance();
    }

    @Test
    public void tripStateSurvivesARestartAndIsClearedAfterTheTrip() throws Exception {
        signedIn("TokTok");
        Common common = Common.getInstance();
        // An empty provider name is enough, since only the coordinates are checked.
        Location start = new Location("");
        start.setLatitude(29.07);
        start.setLongitude(31.1);
        common.setTripInProgress(true);
        common.setNumber("01111111111");
        common.setNewCost("7.5");
        common.setLastTripStatus("started");
        common.setmStarttlocation(start);
        common.setTraveledDistance(1200);
        common.setWaitTime(30);
        common.setRiderRequestID(42);
        common.setSendPackageData(new SendPackageData("0122", "box"));
        common.setEndLatLng(new LatLng(29.08, 31.11));
        // Even an Intent with an extra is expected to come back intact after a restart.
        common.setDriverTrackingIntent(new Intent(app(), DriverTracking.class).putExtra("customerId", "token"));

        Common restored = restart();

        // A different object proves that the values below came from the store, not from the old
        // instance in memory.
        assertNotSame(common, restored);
        assertEquals(PHONE, restored.getCurrentUser().getPhone());
        assertTrue(restored.isTripInProgress());
        assertEquals("01111111111", restored.getNumber());
        assertEquals("7.5", restored.getNewCost());
        assertEquals("started", restored.getLastTripStatus());
        assertEquals(29.07, restored.getmStarttlocation().getLatitude(), 0);
        assertEquals(1200, restored.getTraveledDistance());
        assertEquals(30, (long) restored.getWaitTime());
        assertEquals(42, restored.getRiderRequestID());
        assertEquals(new SendPackageData("0122", "box"), restored.getSendPackageData());
        assertEquals(31.11, restored.getEndLatLng().longitude, 0);
        assertEquals("token", restored.getDriverTrackingIntent().getStringExtra("customerId"));

        restored.clearInfoFromDB();
        // After clearInfoFromDB the trip fields fall back to their defaults: an empty number, a
        // cost of "0" and no tracking intent. The signed-in user stays.
        Common cleared = restart();

        assertFalse(cleared.isTripInProgress());
        assertEquals("", cleared.getNumber());
        assertEquals("0", cleared.getNewCost());
        assertNull(cleared.getDriverTrackingIntent());
        assertEquals(PHONE, cleared.getCurrentUser().getPhone());
        // A later save after the clear must not bring the cleared package data back.
        cleared.setTripInProgress(true);
        assertNull(restart().getSendPackageData());
    }

    @Test
    public void signOutClearsTheStoreSoTheNextTripStateIsKeptAgain() throws Exception {
        signedIn("TokTok");
        // fullDbClear drops the signed-in user too, unlike clearInfoFromDB.
        Common.getInstance().fullDbClear();
        assertNull(Common.getInstance().getCurrentUser());

        signedIn("TokTok");
        Common.getInstance().setTripInProgress(true);

        // After a full clear and a new sign-in, the store must still keep trip state across a
        // restart.
        assertTrue(restart().isTripInProgress());
    }

    @Test
    public void fareBelowTheBaseDistanceIsTheFarePlusTime() {
        // remainingFare is left out on this path
        assertEquals(15f, Common.getInstance().calculateDynamicTripTotal(10, 2, 3, 0.5f, 4, 1.5f, 2, 10, 3), 0);
    }

    @Test
    public void fareBeyondTheThresholdMultipliesTheWholeOnBoardFare() {
        // The delta is 0, so each result must be exactly this whole number; a change in rounding
        // shows up here.
        assertEquals(30f, Common.getInstance().calculateDynamicTripTotal(10, 2, 3, 0.5f, 4, 1.5f, 8, 10, 0), 0);
        // within the threshold: 10 + 5 x 2 + 10 x 0.5 + 2.4, rounded
        assertEquals(27f, Common.getInstance().calculateDynamicTripTotal(10, 2, 3, 0.5f, 10, 1.5f, 8, 10, 2.4f), 0);
    }

    @Test
    public void pricingAreas() {
        Common common = Common.getInstance();
        // As asserted below, the area comes from the pair of names given. Pairs matching no area
        // here give "main".
        assertEquals("byadAlarab", common.getPricingArea("Qism Bani Sweif", "بياض العرب"));
        assertEquals("downTown", common.getPricingArea("Qism Bani Sweif, Beni Suef", "قسم بني سويف"));
        assertEquals("main", common.getPricingArea("Qism Bani Sweif", "Nasser"));
        // An Arabic first argument gives asyut, while "Asyut 1" paired with "Cairo" gives main.
        assertEquals("asyut", common.getPricingArea("قسم أول أسيوط", "Asyut 2"));
        assertEquals("main", common.getPricingArea("Asyut 1", "Cairo"));
    }
}
