/*
 * Opens the driver's trip list after trip() seeds history rows for the signed-in phone and for
 * another number. Only the signed-in driver's rows should be listed, and the no-trips image shows
 * when none match.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The driver's trip history. */
@RunWith(RobolectricTestRunner.class)
public class TripsHistoryTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static TripsActivity open() {
        // setup() takes the activity through to resumed, and idle() then lets the history query
        // fill the adapter.
        TripsActivity screen = Robolectric.buildActivity(TripsActivity.class).setup().get();
        idle();
        return screen;
    }

    @Test
    public void showsOnlyTheDriversTrips() {
        signedIn("TokTok");
        trip(PHONE, System.currentTimeMillis(), 40, 40);
        // This row belongs to another phone, so it must not appear in the list.
        trip("01099999999", System.currentTimeMillis(), 70, 70);

        TripsActivity screen = open();

        RecyclerView list = screen.findViewById(R.id.rv_trips_list);
        // Only the driver's 40 row is counted, not the other phone's 70.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tahrir", ((TextView) row.findViewById(R.id.txt_from)).getText().toString());
        assertEquals("1.50 km", ((TextView) row.findViewById(R.id.txt_distance)).getText().toString());
        // The 40 passed to trip() is shown with two decimals and the currency.
        assertEquals("40.00 EGP", ((TextView) row.findViewById(R.id.txt_estimatedPayout)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.no_trips_img).getVisibility());
    }

    @Test
    public void noTripsShowsTheNoTripsImage() {
        signedIn("TokTok");
        trip("01099999999", System.currentTimeMillis(), 70, 70);

        // The only trip belongs to another phone, so the image becomes visible.
        assertEquals(View.VISIBLE, open().findViewById(R.id.no_trips_img).getVisibility());
    }
}
