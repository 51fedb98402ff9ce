/*
 * Runs HomeService, which publishes the signed-in driver's location under Drivers/<car
 * type>/<phone> while it runs. start builds the service with an action and delivers one start
 * command, and fix enables GPS, delivers a location and idles so the service's database writes
 * have run. START followed by a fix writes the coordinates, a hash string and availability, and
 * updates Common's last location; STOP stops the service, and once it is destroyed the entry is
 * gone.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Service.HomeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Map;

/** Online presence. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static ServiceController<HomeService> start(String action) {
        // The action in the intent selects what the service does, and the start command is
        // delivered with start id 1.
        return Robolectric.buildService(HomeService.class, new Intent(app(), HomeService.class).setAction(action))
                .create().startCommand(0, 1);
    }

    /** A GPS fix delivered to the listeners registered with LocationManager. */
    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is marked enabled before the fix is delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    @Test
    public void startPublishesTheFixAndStopRemovesIt() {
        signedIn("TokTok");
        ServiceController<HomeService> service = start("START");

        fix(29.07, 31.09);

        Map<?, ?> entry = (Map<?, ?>) read("Drivers/TokTok/" + PHONE);
        // "l" holds the coordinates as a two-element list of latitude then longitude.
        assertEquals(Arrays.asList(29.07, 31.09), entry.get("l"));
        assertEquals("stnj7kp118", entry.get("g"));
        assertEquals(true, entry.get("is_available"));
        assertEquals(29.07, Common.getInstance().getmLastlocation().getLatitude(), 0);

        // STOP arrives as a second start command with start id 2.
        service.withIntent(new Intent(app(), HomeService.class).setAction("STOP")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The entry is checked only after the service is destroyed and the looper has run the
        // removal.
        service.destroy();
        idle();
        assertNull(read("Drivers/TokTok/" + PHONE));
    }

    @Test
    public void aDriverOnATripIsNotAvailable() {
        signedIn("Car");
        // A trip in progress keeps the driver published, with a location, but marked unavailable.
        Common.getInstance().setTripInProgress(true);
        start("START");

        fix(29.07, 31.09);

        assertEquals(false, read("Drivers/Car/" + PHONE + "/is_available"));
        assertNotNull(read("Drivers/Car/" + PHONE + "/g"));
    }
}
