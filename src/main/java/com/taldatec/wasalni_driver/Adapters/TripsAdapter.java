/*
 * Binds trip records delivered by a Firebase query to rows of the trips list. onCreateViewHolder
 * inflates a row and has its holder look up the text views once. onBindViewHolder then fills those
 * views from one trip, formatting amounts, distance and wait time through string resources. An
 * optional callback, set at any time, hears true after each data update and false after a query
 * error.
 */
package com.taldatec.wasalni_driver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseError;
import com.taldatec.wasalni_driver.R;
import com.taldatec.wasalni_driver.model.Trip;

import java.util.Locale;

public class TripsAdapter extends FirebaseRecyclerAdapter<Trip, TripsAdapter.TripsViewHolder> {

    Context context;
    /**
     * Stays null until setOnDataRetrieved is called, and only events after that call reach it.
     */
    Function<Boolean, Void> onDataRetrievedCallback = null;

    public TripsAdapter(Context context, @NonNull FirebaseRecyclerOptions<Trip> options) {
        super(options);
        this.context = context;
    }

    @Override
    protected void onBindViewHolder(@NonNull TripsAdapter.TripsViewHolder holder, int position, @NonNull Trip trip) {
        holder.date.setText(String.format(Locale.ENGLISH, trip.getDate()));
        // Values above 1000 are divided by 1000 and shown with the kilometre string; for example,
        // 2500 becomes 2.5. Values of 1000 or less go unchanged into the metre string.
        if(trip.getTraveledDistance() > 1000) {
            float dist = ((float) trip.getTraveledDistance()) / 1000;
            holder.distance.setText(context.getString(R.string.distance_text_KM, dist));
        } else {
            holder.distance.setText(context.getString(R.string.distance_text_M, trip.getTraveledDistance()));
        }
        // The rounded total payment
        holder.estimatedPayout.setText(context.getString(R.string.currency_text_rounded, trip.getTotalPaymentValue()));

        holder.from.setText(trip.getFrom());
        holder.time.setText(context.getString(R.string.time_text_S, trip.getWaitTime()));
        holder.to.setText(trip.getTo());

        // Cash and wallet parts of the payment use the same rounded currency format as the total.
        holder.cashPayment.setText(context.getString(R.string.currency_text_rounded, trip.getCashPaymentValue()));
        holder.walletPayment.setText(context.getString(R.string.currency_text_rounded, trip.getWalletPaymentValue()));

        holder.tripCost.setText(context.getString(R.string.currency_text_rounded, trip.getNetIncome()));
        holder.companyComission.setText(context.getString(R.string.currency_text_rounded, trip.getCommission()));
        holder.riderNumber.setText(String.format(Locale.ENGLISH, trip.getRider()));


        // Shows the driver's wallet balance before and after this trip, followed by the new cost.
        holder.walletBefore.setText(context.getString(R.string.currency_text_rounded, trip.getWalletBalanceDriverBefore()));
        holder.walletAfter.setText(context.getString(R.string.currency_text_rounded, trip.getWalletBalanceDriverAfter()));
        holder.newCost.setText(context.getString(R.string.currency_text_rounded, trip.getNewCost()));
    }

    @NonNull
    @Override
    public TripsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but the row is not attached here
        // because the RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trips, parent, false);
        return new TripsViewHolder(view);
    }

    // Executed every time the Firebase Recycler View data is updated
    @Override
    public void onDataChanged() {
        // The parent runs first, so the list reflects the new snapshot before the callback fires.
        // The callback gets true on every update, even when the query returns no trips.
        super.onDataChanged();
        if (onDataRetrievedCallback != null) {
            onDataRetrievedCallback.apply(true);
        }
    }

    // Executed on Firebase Recycler View error (no internet conn, retrieval error, ...)
    @Override
    public void onError(DatabaseError databaseError) {
        // The parent handles the error first, and then any callback is told false.
        super.onError(databaseError);
        if (onDataRetrievedCallback != null) {
            onDataRetrievedCallback.apply(false);
        }
    }

    public void setOnDataRetrieved(Function<Boolean, Void> onDataRetrievedCallback) {
        this.onDataRetrievedCallback = onDataRetrievedCallback;
    }


    /**
     * Holds the row's text views so that rebinding a recycled row only sets text and looks nothing
     * up again.
     */
    protected static class TripsViewHolder extends RecyclerView.ViewHolder {
        TextView date, driverNumber, distance, estimatedPayout;
        TextView from, time, to, cashPayment, walletPayment;
        TextView basefare, fee, tripCost, companyComission, riderNumber;
        TextView walletBefore, walletAfter, newCost;

        /**
         * Each ID looked up here must exist in the row layout, or the matching field stays null
         * and binding that field fails.
         */
        public TripsViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.txt_date);
            distance = view.findViewById(R.id.txt_distance);
            estimatedPayout = view.findViewById(R.id.txt_estimatedPayout);
            from = view.findViewById(R.id.txt_from);
            time = view.findViewById(R.id.txt_time);
            to = view.findViewById(R.id.txt_to);
            cashPayment = view.findViewById(R.id.txt_cashPayment);
            walletPayment = view.findViewById(R.id.txt_walletPayment);

            tripCost = view.findViewById(R.id.txt_tripCost);
            companyComission = view.findViewById(R.id.txt_comission);
            riderNumber = view.findViewById(R.id.txt_riderNumber);
            walletBefore = view.findViewById(R.id.txt_wallet_before);
            walletAfter = view.findViewById(R.id.txt_wallet_after);
            newCost = view.findViewById(R.id.txt_new_cost);
        }
    }
}
