/*
 * Shows the fare summary of a finished trip and, once the driver confirms the cash received,
 * records the trip and settles wallet balances. onCreate binds the tracking service and fills the
 * screen from a Trip taken from the launching intent, or from the intent kept in Common when that
 * one lacks it. The confirm button needs the connected service: it checks connectivity through it,
 * computes the balances, reads the driver's stored balance once, then writes the trip under a new
 * TripsHistory key, marks the pending request finished and returns to DriverHome. A text watcher
 * keeps the button disabled until the entered cash covers the net total.
 */
package com.taldatec.wasalni_driver;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Service.DriverTrackingService;
import com.taldatec.wasalni_driver.model.Trip;
import com.taldatec.wasalni_driver.utils.MathUtilKt;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

import java.util.Locale;

public class TripDetail extends LocaleAwareCompatActivity {
    /**
     * Key of the Serializable Trip extra, read from the launching intent or from the fallback
     * intent in Common.
     */
    public static final String EXTRA_KEY_TRIP = "trip";
    /**
     * Key of the float extra holding the wallet balance before the trip; it is read only at
     * confirm time and taken as 0 when absent.
     */
    public static final String EXTRA_KEY_WALLET_BALANCE = "wallet_balance";

    DatabaseReference TripDetailref;
    DatabaseReference TripDetailCust;
    private TextView txtDate, txtNetTotal, txtNewCost, txtWalletBalance, txtTime, txtDistance, txtEstimatedPayout, txtFrom, txtTo;
    private EditText etxtPaidAmount;
    private Button btnConfirmPayment;
    private DriverTrackingService mTrackingService;
    /**
     * Set from bindService's return value, so it can be true before onServiceConnected runs;
     * onDestroy uses it to decide whether to unbind.
     */
    private boolean mBound = false;
    /**
     * Supplies mTrackingService, which the confirm handler needs for the connectivity check and
     * the drop-off notification.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the tracking service, cast the IBinder and get the service instance
            final DriverTrackingService.LocalBinder binder = (DriverTrackingService.LocalBinder) service;
            mTrackingService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
            // With the service cleared, a confirm tap shows failed_to_end instead of calling a
            // disconnected service.
            mTrackingService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detai);

        // A binding that has not connected yet is released at destroy too.
        mBound = bindService(new Intent(this, DriverTrackingService.class), mConnection,
                Context.BIND_ABOVE_CLIENT);


        TripDetailref = FirebaseDatabase.getInstance().getReference("TripsHistory");

        txtDate = findViewById(R.id.txtDate);
        txtNetTotal = findViewById(R.id.txtNetTotal);
        txtNewCost = findViewById(R.id.txtNewcost);
        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtTime = findViewById(R.id.txtTime);
        txtDistance = findViewById(R.id.txtDistance);
        txtEstimatedPayout = findViewById(R.id.txtEistimatedPayout);
        txtFrom = findViewById(R.id.txtfrom);
        txtTo = findViewById(R.id.txtTo);
        btnConfirmPayment = findViewById(R.id.btnConfirmPayment);
        etxtPaidAmount = findViewById(R.id.etxtPaidAmount);

        // In a riderless trip no rider wallet is written at confirm time, so the wallet row is
        // hidden.
        if (Common.getInstance().isInRiderLessTrip()) {
            findViewById(R.id.walletLayout).setVisibility(View.GONE);
        }

        settingInformation();


    }

    /**
     * super is not called, so back never leaves this screen; the dialog's only button dismisses it
     * and setCancelable(false) stops it being dismissed any other way.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.trip_will_cancelled);

        alertDialog.setMessage(R.string.wallet_alert_dialog);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(R.string.enter_paid_amount_dialog,
                (dialog, which) -> {
                    dialog.cancel();
                });

        alertDialog.create().show();
    }

    /**
     * The trip comes from getIntent() first; when that has no trip, the intent stored in Common is
     * used, and with no stored intent the activity finishes before any view is filled.
     */
    private void settingInformation() {
        Intent intent = getIntent();
        Trip currentTrip = null;
        if (intent != null) {
            currentTrip = (Trip) intent.getSerializableExtra(EXTRA_KEY_TRIP);
        }
        if (intent == null || currentTrip == null) {
            // Fall back to the trip detail intent stored in Common
            intent = Common.getInstance().getTripDetailIntent();
            if (intent == null) {
                finish();
                return;
            }
            currentTrip = (Trip) intent.getSerializableExtra(EXTRA_KEY_TRIP);
        }

        // Final copies are needed because the click listener, the database listener and the text
        // watcher all capture them.
        final Trip finalTrip = currentTrip;
        final Intent finalIntent = intent;

        // Set date
        txtDate.setText(finalTrip.getDate());


        txtEstimatedPayout.setText(getString(R.string.currency_text_rounded, finalTrip.getTotalPaymentValue()));
        // The wallet part is shown negated because it is taken off the payout.
        txtWalletBalance.setText(getString(R.string.currency_text_rounded, -finalTrip.getWalletPaymentValue()));
        txtTime.setText(getString(R.string.time_text_S, finalTrip.getWaitTime()));
        txtNewCost.setText(getString(R.string.currency_text_rounded, finalTrip.getNewCost()));
        // In a riderless trip the paid amount is fixed to the full total and confirm is allowed at
        // once; the watcher is added only later, so this setText does not run it.
        if(Common.getInstance().isInRiderLessTrip()) {
            etxtPaidAmount.setText(String.format(Locale.ENGLISH, finalTrip.getTotalPaymentValue().toString()));
            etxtPaidAmount.setEnabled(false);
            btnConfirmPayment.setEnabled(true);
        }

        // Set distance
        if (finalTrip.getTraveledDistance() > 1000) {
            float distance = finalTrip.getTraveledDistance() / 1000.0f;
            txtDistance.setText(getString(R.string.distance_text_KM, distance));
        } else {
            txtDistance.setText(getString(R.string.distance_text_M, finalTrip.getTraveledDistance()));
        }

        // Net total is total minus wallet, rounded by MathUtilKt.roundToInt and kept as a float;
        // for example total 27.6 and wallet 10 give 17.6 before rounding.
        float netTotalValue = MathUtilKt.roundToInt(finalTrip.getTotalPaymentValue() - finalTrip.getWalletPaymentValue());

        txtFrom.setText(finalTrip.getFrom());
        txtNetTotal.setText(getString(R.string.currency_text_rounded, netTotalValue));
        txtTo.setText(finalTrip.getTo());

        btnConfirmPayment.setOnClickListener(v -> {
            // Until the tracking service is connected there is nothing to end the trip with.
            if (mTrackingService == null) {
                Snackbar.make(btnConfirmPayment, R.string.failed_to_end, Snackbar.LENGTH_LONG).show();
                return;
            }
            // Disabled before the asynchronous check so repeated taps cannot start a second write;
            // each failure path turns it back on.
            btnConfirmPayment.setEnabled(false);
            mTrackingService.isInternetAvailable(result -> {
                if(result) {
                    // The field text had already parsed as a number when the watcher enabled the
                    // button, or it was filled from the total in a riderless trip.
                    final float cashPaymentValue = Float.parseFloat(etxtPaidAmount.getText().toString());
                    finalTrip.setCashPaymentValue(cashPaymentValue);
                    finalTrip.setNetPaymentValue(netTotalValue);
                    float previousBalance = finalIntent.getFloatExtra(EXTRA_KEY_WALLET_BALANCE, 0);
                    finalTrip.setWalletBalanceBefore(previousBalance);
                    // Wallet part used is removed, any cash paid above the net total is added
                    float newDriverRiderWalletBalance = previousBalance - finalTrip.getWalletPaymentValue() + (cashPaymentValue - netTotalValue);
                    finalTrip.setWalletBalanceAfter(newDriverRiderWalletBalance);


                    DatabaseReference tripDetailRef = FirebaseDatabase.getInstance().getReference("TripsHistory");
                    final DatabaseReference newRef = tripDetailRef.push();

                    Log.w("TRIPSHIT - ID", newRef.getKey());
                    Log.w("TRIPSHIT - WaitTime", finalTrip.getWaitTime().toString());
                    Log.w("TRIPSHIT - WaitTimeCost", finalTrip.getWaitTimeCost().toString());
                    Log.w("TRIPSHIT - TotalTime", finalTrip.getTime());

                    // The trip counters and addresses in Common are reset before the database
                    // writes finish, so the next trip starts from zero.
                    Common.getInstance().setTraveledDistance(0L);
                    Common.getInstance().setWaitTime(0L);
                    Common.getInstance().setTripDuration(0L);
                    Common.getInstance().setRiderAddress("");
                    Common.getInstance().setDestinationAddress("");
                    Common.getInstance().setEndLatLng(null);

                    // Only a trip with a rider writes the rider's wallet, found under
                    // RidersInformation by the number held in Common.
                    if (!Common.getInstance().isInRiderLessTrip()) {
                        //update the rider's wallet balance
                        FirebaseDatabase.getInstance().getReference("RidersInformation")
                                .child(Common.getInstance().getNumber())
                                .child("walletBalance")
                                .setValue(newDriverRiderWalletBalance);
                    }

                    // The driver's stored balance is read once, and the trip record is written
                    // only after it arrives so that it can carry the before and after values.
                    FirebaseDatabase.getInstance().getReference("DriversInformation").child(Common.getInstance().getCurrentUser().getPhone())
                            .child("walletBalance")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    float driverPublishedBalance = 0;
                                    Float val = dataSnapshot.getValue(Float.class);
                                    if (val != null) driverPublishedBalance = val;
                                    // The cash collected is subtracted because the driver already
                                    // holds it; for example stored 50, net income 22 and cash 30
                                    // give 42. A missing stored value counts as 0.
                                    float newDriverWalletBalance = driverPublishedBalance + finalTrip.getNetIncome() - cashPaymentValue;
                                    //add to drivers wallet balance
                                    dataSnapshot.getRef().setValue(newDriverWalletBalance);
                                    finalTrip.setWalletBalanceDriverBefore(driverPublishedBalance);
                                    finalTrip.setWalletBalanceDriverAfter(newDriverWalletBalance);
                                    // The whole Trip is written first, then requestId is added
                                    // both as a number and as a string child of the same record.
                                    newRef.setValue(finalTrip);
                                    newRef.child("requestId").setValue(Common.getInstance().getRiderRequestID());
                                    newRef.child("requestIdStr").setValue(String.valueOf(Common.getInstance().getRiderRequestID()));

                                    // The path is PendingRequests, rider number, request id,
                                    // driver phone; the value becomes "driverFinish;" followed by
                                    // the new trip key.
                                    DatabaseReference tripStatusDetail = FirebaseDatabase.getInstance().getReference("PendingRequests")
                                            .child(Common.getInstance().getNumber()).child(String.valueOf(Common.getInstance().getRiderRequestID())).child(Common.getInstance().getCurrentUser().getPhone());

                                    //Change status
                                    tripStatusDetail.setValue("driverFinish;" + newRef.getKey());

                                    //send notification
                                    mTrackingService.sendDroppOffNotification(newRef.getKey(), netTotalValue);
                                    // The request id is cleared only after the paths and children
                                    // above have read it; clearing it earlier would write them
                                    // under 0.
                                    Common.getInstance().setRiderRequestID(0L);


                                    // Marks the driver as available again before leaving for the
                                    // home screen.
                                    Common.getInstance().getIsAvailableRef().setValue(true);
                                    Log.d("TRIP_ID", newRef.getKey());
                                    startActivity(new Intent(TripDetail.this, DriverHome.class));
                                    finish();
                                }

                                // Nothing of the trip is stored, so the driver stays here to try again.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Snackbar.make(btnConfirmPayment, R.string.failed_to_end, Snackbar.LENGTH_LONG).show();
                                    btnConfirmPayment.setEnabled(true);
                                }
                            });

                }else {
                    // With no connection nothing has been written yet, so the button is turned
                    // back on for another try.
                    Snackbar.make(btnConfirmPayment, R.string.failed_to_end, Snackbar.LENGTH_LONG).show();
                    btnConfirmPayment.setEnabled(true);
                }
            });
        });

        etxtPaidAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The threshold is the unrounded total minus wallet, not the rounded net total
                    // shown; with a needed 17.6, typing 17 keeps the button off and 18 turns it
                    // on. An empty field also keeps it off.
                    if (etxtPaidAmount.getText().toString().length() > 0 && Float.parseFloat(etxtPaidAmount.getText().toString()) >= finalTrip.getTotalPaymentValue() - finalTrip.getWalletPaymentValue()) {
                        btnConfirmPayment.setEnabled(true);
                    } else {
                        btnConfirmPayment.setEnabled(false);
                    }
                } catch (NumberFormatException e) {
                    // not a number yet, such as a lone "."
                    btnConfirmPayment.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The service's callbacks are cleared before unbinding so it no longer calls into this
        // destroyed activity.
        if (mBound) {
            if (mTrackingService != null) {
                mTrackingService.setCallbacks(null);
            }
            unbindService(mConnection);
            mBound = false;
        }

    }

}
