/*
 * Lists the driver's trip history using TripsAdapter, built from the FirebaseRecyclerOptions that
 * FirebaseDatabaseHelper supplies. The adapter listens only between onStart and onStop, and the
 * progress bar shows while it listens until its data callback runs. That callback shows the
 * empty-state image when retrieval failed or no items came back.
 */
package com.taldatec.wasalni_driver;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.taldatec.wasalni_driver.Adapters.TripsAdapter;
import com.taldatec.wasalni_driver.Helper.FirebaseDatabaseHelper;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

public class TripsActivity extends LocaleAwareCompatActivity {
    RecyclerView tripsRecyclerView;
    TripsAdapter tripsAdapter;
    ProgressBar progressBar;
    ImageView noTripsImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);


        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_trips);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.trip_history_toolbar));

        tripsRecyclerView = findViewById(R.id.rv_trips_list);
        progressBar = findViewById(R.id.trips_prog);
        noTripsImg = findViewById(R.id.no_trips_img);

        FirebaseRecyclerOptions rcOptions = FirebaseDatabaseHelper.getInstance().getTripsRecyclerOptions();
        tripsAdapter = new TripsAdapter(this, rcOptions);
        tripsAdapter.setOnDataRetrieved(result -> {
            progressBar.setVisibility(View.GONE);
            // The image is only ever shown here, never hidden again, while this activity lives.
            if (!result || tripsAdapter.getItemCount() == 0)
                noTripsImg.setVisibility(View.VISIBLE);
            return null;
        });


        tripsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(TripsActivity.this);
        // Reverse layout together with stack-from-end draws the adapter's last item at the top of
        // the list.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        tripsRecyclerView.setLayoutManager(manager);
        tripsRecyclerView.setAdapter(tripsAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening starts here and stops in onStop, so the list updates only while the screen is
        // visible.
        tripsAdapter.startListening();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        tripsAdapter.stopListening();
        progressBar.setVisibility(View.GONE);

    }


}
