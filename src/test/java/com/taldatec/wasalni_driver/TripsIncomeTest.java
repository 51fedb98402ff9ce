/*
 * Checks the income screen's three rows (daily, weekly, monthly) against trips seeded at a fixed
 * time with a 10% commission. rows() binds each adapter position into a fresh holder and joins six
 * text fields per row. Worked case: a 100 trip with 60 cash gives commission 10, net 90, and a
 * balance of 90 - 60 = 30 labelled Credit.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.ui.tripincome.TripsIncomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The driver's income. */
@RunWith(RobolectricTestRunner.class)
public class TripsIncomeTest {
    /**
     * Captured once, so the seeded trips and the framework clock share the same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // The framework's clock (DateUtils) reads the present, as the app's own code does.
        SystemClock.setCurrentTimeMillis(now);
        signedIn("TokTok");
        // With 0.1, a 100 trip pays 10.0 in commission.
        db("SystemSettings").setValue(Map.of("commissionPercentage", 0.1));
        Common.getInstance().loadSystemSettings(settings -> { });
        idle();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** Total, commission, net, cash, balance and its label of each row: daily, weekly, monthly. */
    private static String rows() {
        TripsIncomeActivity screen = Robolectric.buildActivity(TripsIncomeActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.rvTripsIncome);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding into a new holder reads each position whether or not the RecyclerView has
            // laid it out; view type 0 is used for every row.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            for (int id : new int[]{R.id.txtTotalIncome, R.id.txtCommission, R.id.txtNetIncome, R.id.txtCash, R.id.txtBalance, R.id.lblBalance}) {
                rows.append(((TextView) row.itemView.findViewById(id)).getText()).append(' ');
            }
            // '|' closes each row, which is why the expected strings end in a space followed by
            // '|'.
            rows.append('|');
        }
        return rows.toString();
    }

    @Test
    public void totalsOfTodayThisWeekAndThisMonth() {
        trip(PHONE, now, 100, 60);
        // This trip is 40 days old, outside even the monthly window, and the 1000 trip belongs to
        // another phone, so all three rows show only the 100 trip.
        trip(PHONE, now - TimeUnit.DAYS.toMillis(40), 50, 50);
        trip("01099999999", now, 1000, 1000);

        String today = "100.0 10.0 90.0 60.0 30.0 Credit |";
        assertEquals(today + today + today, rows());
    }

    @Test
    public void anUnreadableTripIsLeftOut() {
        trip(PHONE, now, 100, 60);
        String key = trip(PHONE, now, 40, 50);
        // A total stored as text makes the 40 trip unreadable, so the rows show only the 100 trip.
        db("TripsHistory/" + key + "/totalPaymentValue").setValue("forty");

        String today = "100.0 10.0 90.0 60.0 30.0 Credit |";
        assertEquals(today + today + today, rows());
    }

    @Test
    public void newCostStoredAsTextIsRewrittenAsANumber() {
        String key = trip(PHONE, now, 40, 50);
        db("TripsHistory/" + key + "/newCost").setValue("12.5");

        // 40 less 4 commission is 36; set against 50 cash that leaves -14, shown as Debit. The
        // text newCost does not change these totals.
        String today = "40.0 4.0 36.0 50.0 -14.0 Debit |";
        assertEquals(today + today + today, rows());
        // Opening the screen stores the value back as the number 12.5.
        assertEquals(12.5, read("TripsHistory/" + key + "/newCost"));
    }
}
