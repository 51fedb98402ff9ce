/*
 * Drives the driver's screen for one incoming trip request, from the ring until the driver
 * accepts, declines or loses the request. onCreate wakes the device over the lock screen, splits
 * the rider's location and number out of the intent and geocodes the pickup and destination off
 * the UI thread. For an ordinary request the driver and rider agree through one PendingRequests
 * entry: accepting writes driverAccepted, the rider's userConfirmed starts the trip through
 * startTrip, and a removed entry dismisses the screen. A riderless trip skips that exchange and
 * accepts itself once the pickup address is known. The listener, the buttons and the timeout all
 * read and write currentRequestStatus, so it decides which of them may still act.
 */
package com.taldatec.wasalni_driver;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Helper.MapUtils;
import com.taldatec.wasalni_driver.Remote.IFCMService;
import com.taldatec.wasalni_driver.Remote.IGoogleApi;
import com.taldatec.wasalni_driver.model.SendPackageData;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

import java.util.StringTokenizer;

public class Customercall extends LocaleAwareCompatActivity {
    /**
     * User is waiting for approval
     */
    public static final String FINDER_STATUS_PENDING = "pending";
    /**
     * Driver has accepted the user
     */
    public static final String FINDER_STATUS_DRIVER_ACCEPTED = "driverAccepted";
    /**
     * User confirms the order
     */
    public static final String FINDER_STATUS_CONFIRMED = "userConfirmed";
    /**
     * User has rejected the order
     */
    public static final String FINDER_STATUS_USER_CANCELED = "userCanceled";
    /**
     * Driver has canceled the request
     */
    public static final String FINDER_STATUS_DRIVER_REJECTED = "driverRejected";
    TextView txtTime,txtAddress,txtDistination;
    Button cancelBtn;
    Button accebtBtn;
    ProgressBar acceptProgressBar;
    /**
     * Pickup and destination coordinates. dLat and dLng stay 0 when no destination arrives, and
     * startTrip still passes them on.
     */
    double lat, lng, dLat, dLng;
    String customerId, name;
    MediaPlayer mediaPlayer;
    IGoogleApi mService;
    IFCMService mFCMService;
    String tripStatus;

    /**
     * Second token of the locationInfo extra; it keys the PendingRequests path and is stored in
     * Common when the trip starts.
     */
    String riderNumber;
    String otherRiderPhone = "",newCost2 = "0";

    private boolean isRiderLessTrip;
    float newCost=0;
    private SendPackageData sendPackageData;

    /*runs the wait for the rider's confirmation; cleared at destroy*/
    private final Handler confirmationTimeout = new Handler(Looper.getMainLooper());
    /**
     * The two geocodes finish in either order; whichever finishes second sees the other flag set
     * and enables accept.
     */
    private boolean geocodeRiderAddressDone = false;
    private boolean geocodeDestinationAddressDone = false;
    /*a variable to keep track of current trip requests along with the rider number*/
    private  String currentRequestStatus = FINDER_STATUS_PENDING;
    /*listener that starts the trip when the rider confirms and dismisses the activity if the rider cancels the request*/
    private final ValueEventListener pendingRequestListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // The driver's own driverAccepted or driverRejected write also comes back through this
            // listener; it matches neither branch and is ignored.
            String data = dataSnapshot.getValue(String.class);
            if (dataSnapshot.exists() && data != null){
                //the rider has confirmed the trip request
                if (data.equals(FINDER_STATUS_CONFIRMED)){
                   currentRequestStatus = data;
                   startTrip();
                }
            }else {
                //the request was removed, the rider has canceled it
                currentRequestStatus = FINDER_STATUS_USER_CANCELED;
                // The listener also fires once with the current value as soon as it is attached,
                // so an entry that is already gone dismisses the screen at once.
                dismiss();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both click handlers capture this manager to clear the request notification.
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Only API 28 and above take this branch; older releases get the same effect from window
        // flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1){
            //android version is more than Oreo so this task will be posted on the lock Screen
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
            if (keyguardManager != null){
                keyguardManager.requestDismissKeyguard(this, null);
            }
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Read before the layout and onStart use it, since riderless trips neither ring nor wait
        // for a confirmation.
        isRiderLessTrip = getIntent().getBooleanExtra("riderless",false);

        setContentView(R.layout.activity_customercall);

        if (isRiderLessTrip){
            //riderless trips show a dimmed overlay
            findViewById(R.id.dimOverlay).setVisibility(View.VISIBLE);
        }

        //Init service
        mService = Common.getInstance().getGoogleApi();
        mFCMService = Common.getInstance().getFCMService();
        //Init Views
        txtTime =findViewById(R.id.txtTime);
        txtAddress =findViewById(R.id.txtAddress);
        txtDistination =findViewById(R.id.txtDestination);
        cancelBtn = findViewById(R.id.canelBtn);
        accebtBtn = findViewById(R.id.acceptBtn);
        acceptProgressBar = findViewById(R.id.pbAccept);

        //Decline Button
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationManager.cancelAll();
                cancelRequest();
            }
        });

        accebtBtn.setOnClickListener(v -> {
            // Both buttons are disabled first so a second tap cannot send another answer.
            accebtBtn.setEnabled(false);
            cancelBtn.setEnabled(false);
            notificationManager.cancelAll();
            acceptProgressBar.setVisibility(View.VISIBLE);
            if (isRiderLessTrip) {
                startTrip();
            } else if (currentRequestStatus.equals(FINDER_STATUS_PENDING)) {
                /*driver has accepted this trip request*/
                pendingRequestsRef(riderNumber)
                        .setValue(FINDER_STATUS_DRIVER_ACCEPTED);
                currentRequestStatus = FINDER_STATUS_DRIVER_ACCEPTED;
                //wait for the rider's confirmation for the configured time, if he did not confirm, then cancel the request on driver side
                confirmationTimeout.postDelayed(() -> {
                    if (!(currentRequestStatus.equals(FINDER_STATUS_CONFIRMED) || currentRequestStatus.equals(FINDER_STATUS_DRIVER_REJECTED))) {
                        dismiss();
                    }
                }, Common.getInstance().getSystemSettings().getWaitTimeForRiderConfirmation() * 1000L);
            }
        });

        //Get Intent
        if(getIntent() != null)
        {
            String locationInfo = getIntent().getStringExtra("locationInfo");
            String destinationInfo = getIntent().getStringExtra("destinationInfo");
            otherRiderPhone = getIntent().getStringExtra("otherRiderPhone");
            newCost2 = getIntent().getStringExtra("newCost");
            sendPackageData = (SendPackageData) getIntent().getSerializableExtra("sendPackageData");
            Log.e("dododo", "onCreate: '" +""+ newCost2);
            // locationInfo is a LatLng JSON object directly followed by the rider number. For
            // {"latitude":1.0,"longitude":2.0}123 the first token is everything before "}", which
            // gets its brace back, and the second token is 123.
            StringTokenizer stringTokenizer = new StringTokenizer(locationInfo, "}");
            String stringLatLng = stringTokenizer.nextToken()+"}";
            riderNumber = stringTokenizer.nextToken();

            if (!isRiderLessTrip) {
                // Attached only once riderNumber is known, because the watched path depends on it.
                pendingRequestsRef(riderNumber).addValueEventListener(pendingRequestListener);
            }
            //To change JSON to LatLng Object we use Gson
            Gson gson = new Gson();
            //We need to convert json to LatLng datatype
            LatLng locationLatLng = gson.fromJson(stringLatLng, LatLng.class);
            /*Convert the destination info to LatLng*/
            LatLng destinationLatLng = gson.fromJson(destinationInfo, LatLng.class);

            lat = locationLatLng.latitude;
            lng = locationLatLng.longitude;
            customerId = getIntent().getStringExtra("riderToken");


            //get the rider's address
            geocodeAddress(lat, lng, address -> {
                txtAddress.setText(address);
                Common.getInstance().setRiderAddress(address);
                if(isRiderLessTrip)
                {
                    accebtBtn.performClick();
                }
                geocodeRiderAddressDone = true;
                if (geocodeDestinationAddressDone){
                    accebtBtn.setEnabled(true);
                }
            });

            // Without a destination the destination flag is never set, so neither callback enables
            // accept.
            if (destinationLatLng != null){
                dLat = destinationLatLng.latitude;
                dLng = destinationLatLng.longitude;
                geocodeAddress(dLat, dLng, address -> {
                    Common.getInstance().setDestinationAddress(address);
                    geocodeDestinationAddressDone = true;
                    if (geocodeRiderAddressDone){
                        accebtBtn.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Clearing the shared addresses keeps the next request from showing stale ones. driverRejected
     * is written only while the request is still pending.
     */
    private void cancelRequest() {
        /*cleaning the two variables before canceling this activity*/
        Common.getInstance().setRiderAddress("");
        Common.getInstance().setDestinationAddress("");
        if (currentRequestStatus.equals(FINDER_STATUS_PENDING)) {
                    /*driver has declined this trip request, cancel the request*/
                    currentRequestStatus = FINDER_STATUS_DRIVER_REJECTED;
                    pendingRequestsRef(riderNumber)
                            .setValue(FINDER_STATUS_DRIVER_REJECTED);
                }

        Toast.makeText(Customercall.this, getString(R.string.cancel_trip_toast), Toast.LENGTH_LONG)
                .show();

        finishTask();
    }

    /**
     * AsyncTask.execute runs the blocking geocode on the serial executor, so both lookups run one
     * after the other. The result comes back on the UI thread, so the consumer may touch views.
     */
    public void geocodeAddress(double lat, double lng, Consumer<String> addressConsumer) {
        final LatLng latLng = new LatLng(lat, lng);
        MapUtils utils = new MapUtils();
        AsyncTask.execute(() -> {
            String address =
                    utils.geocodeToAddress(Customercall.this, latLng);
            runOnUiThread(() -> {
                addressConsumer.accept(address);
            });
        });
    }

    /**
     * Each driver has its own slot under the rider's request:
     * PendingRequests/riderNumber/requestID/driverPhone. The path is rebuilt on every call, so it
     * uses the request ID and phone that Common holds at that moment.
     */
    private DatabaseReference pendingRequestsRef(String riderNumberId) {
        return FirebaseDatabase.getInstance().getReference("PendingRequests")
                .child(riderNumberId)
                .child(String.valueOf(Common.getInstance().getRiderRequestID()))
                .child(Common.getInstance().getCurrentUser().getPhone());
    }

    private void dismiss() {
        // No toast when the driver declined himself.
        if (!currentRequestStatus.equals(FINDER_STATUS_DRIVER_REJECTED)) {
            Toast.makeText(Customercall.this, R.string.trip_canceled_by_rider_message, Toast.LENGTH_LONG).show();
        }
        finishTask();
    }

    /**
     * Start the trip by launching DriverTracking
     */
    private void startTrip() {
        Intent intent = new Intent(Customercall.this, DriverTracking.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("dlat",dLat);
        intent.putExtra("dlng",dLng);
        intent.putExtra("customerId", customerId);
        // DriverTracking starts in a fresh task that replaces the current one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Read before clearInfoFromDB and written back after it, so the clear cannot lose it.
        tripStatus = Common.getInstance().getLastTripStatus();
        Common.getInstance().clearInfoFromDB();
        Common.getInstance().setDriverTrackingIntent(intent);
        Common.getInstance().setTripInProgress(true);
        Common.getInstance().setLastTripStatus(tripStatus);
        Common.getInstance().setNumber(riderNumber);
        Common.getInstance().setOtherRiderNumber(otherRiderPhone);
        Common.getInstance().setNewCost(newCost2);
        Common.getInstance().setSendPackageData(sendPackageData);
        // Marks the driver as unavailable for further requests while the trip runs.
        Common.getInstance().getIsAvailableRef().setValue(false);
        Common.getInstance().setInRiderLessTrip(isRiderLessTrip);
        startActivity(intent);
        finishTask();
    }

    private void finishTask() {
        // Removing the listener first keeps late PendingRequests changes from calling dismiss or
        // startTrip again while the activity finishes.
        pendingRequestsRef(riderNumber).removeEventListener(pendingRequestListener);
        // finishAndRemoveTask also drops the task from recents; older releases fall back to
        // finishAffinity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            finishAndRemoveTask();
        } else {
            finishAffinity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!isRiderLessTrip)
        {
            // A new looping player is created on each start and released on each stop.
            mediaPlayer = MediaPlayer.create(this,R.raw.ringtone);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        if(!isRiderLessTrip) {
            mediaPlayer.release();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so dismiss cannot run after destruction.
        confirmationTimeout.removeCallbacksAndMessages(null);
        pendingRequestsRef(riderNumber).removeEventListener(pendingRequestListener);
    }

}
