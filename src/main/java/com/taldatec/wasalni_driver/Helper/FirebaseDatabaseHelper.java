/*
 * Builds the FirebaseUI query options that list the signed-in driver's trips from trip_detail_tbl.
 * Callers share one lazily created instance.
 */
package com.taldatec.wasalni_driver.Helper;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.model.Trip;

public class FirebaseDatabaseHelper {
    private static FirebaseDatabaseHelper instance;

    /**
     * Created on first use. The instance holds no state of its own.
     */
    public static FirebaseDatabaseHelper getInstance() {
        if (instance == null)
            instance = new FirebaseDatabaseHelper();
        return instance;
    }

    /**
     * The current driver's trips, matched by phone as TripsIncomeViewModel matches them.
     */
    public FirebaseRecyclerOptions<Trip> getTripsRecyclerOptions() {
        // Needs a signed-in current user and keys on that user's phone. The options carry no
        // lifecycle owner, so the adapter using them has to be started and stopped by its owner.
        Query query = FirebaseDatabase.getInstance().getReference(Common.trip_detail_tbl)
                .orderByChild("driver").equalTo(Common.getInstance().getCurrentUser().getPhone());
        return new FirebaseRecyclerOptions.Builder<Trip>().setQuery(query, Trip.class).build();
    }
}
