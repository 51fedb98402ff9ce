/*
 * Drives the driver's view of an ongoing trip: a map with the driver's car, the rider's pickup
 * point and, after the start, the destination, plus one button that starts the trip and later ends
 * it. onCreate checks the trip status held in Common and closes on terminated, canceled or
 * timeout. It then stops HomeService, starts DriverTrackingService if it is not running, and may
 * hand off to a stored trip detail intent. The service is bound only from onMapReady. On
 * connection, this activity registers as the service's callbacks, shows the bottom sheet, sets the
 * button state and draws the pickup marker. After that the service pushes location, arrival,
 * message and finish events back.
 */
package com.taldatec.wasalni_driver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Service.DriverTrackingService;
import com.taldatec.wasalni_driver.Service.HomeService;
import com.taldatec.wasalni_driver.model.User;
import com.taldatec.wasalni_driver.utils.MapCameraDebounce;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

public class DriverTracking extends LocaleAwareCompatActivity implements OnMapReadyCallback, DriverTrackingService.DriverTrackingCallbacks {

    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    Button btnStartTrip;

    private Marker driverMarker;
    /**
     * Replaced with a new sheet when the rider's record loads, and dropped in onDestroy.
     */
    MyBottomSheetDialog myBottomSheetDialog;
    /**
     * Exists only after onMapReady, which is why onResume, onPause and onDestroy check it for
     * null.
     */
    private MapCameraDebounce mapCameraDebounce;
    private boolean isReadyButtonEnabled;


    private DriverTrackingService mTrackingService;
    /**
     * Set from bindService's return value rather than on connection, so onDestroy unbinds even a
     * connection that never completed.
     */
    private boolean mBound = false;
    /**
     * Saved and restored across recreation. While true, onServiceConnected does not build the
     * bottom sheet.
     */
    private boolean isDailogShown;
    private static final String BOTTOM_SHEET_SHOWN_EXTRA = "bottom_sheet";
    public static final String ONGONIG_TRIP_STATUS_EXTRA = "trip_status";


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BOTTOM_SHEET_SHOWN_EXTRA, isDailogShown);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DriverTrackingService.LocalBinder binder = (DriverTrackingService.LocalBinder) service;
            mTrackingService = binder.getService();
            mBound = true;

            // From here on the service calls onUpdateLocation, onArrivedToRider, onTripFinished
            // and showMessage on this activity.
            mTrackingService.setCallbacks(DriverTracking.this);

            if (!isDailogShown)
                ViewBotomsheet();

            // The start label depends on whether Common holds send-package data. The started state
            // below overrides it with the matching end label.
            btnStartTrip.setText(Common.getInstance().getSendPackageData() == null ?
                    R.string.start_trip : R.string.start_request);

            // A started trip gets its end label and an enabled button, and an arrived trip gets an
            // enabled button. For any other status the enabled state is left unchanged.
            if ("started".equals(Common.getInstance().getLastTripStatus())) {
                btnStartTrip.setText(Common.getInstance().getSendPackageData() == null ?
                        R.string.drop_off_trip : R.string.end_request);
                btnStartTrip.setEnabled(true);
            } else if ("arrived".equals(Common.getInstance().getLastTripStatus())) {
                btnStartTrip.setEnabled(true);
            }

            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_map_marker_with_a_person_shape)).getBitmap();
            // Halves the icon using integer division; for example, a 97x97 bitmap becomes 48x48.
            icon = Bitmap.createScaledBitmap(icon, icon.getWidth() / 2, icon.getHeight() / 2, false);
            // mMap is already set, because binding happens only in onMapReady.
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mTrackingService.getRiderLat(), mTrackingService.getRiderLng()))
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .title(getString(R.string.user_location)));

            //Add circle
            mMap.addCircle(new CircleOptions()
                    .center(new LatLng(mTrackingService.getRiderLat(), mTrackingService.getRiderLng()))
                    .radius(200)
                    .strokeColor(Color.BLUE)
                    .fillColor(0x220000FF)
                    .strokeWidth(5.0f));

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
            // Clears the callbacks before dropping the reference so a lost service stops calling
            // into this activity.
            mTrackingService.setCallbacks(null);
            mTrackingService = null;
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        Log.e("DB FIX", "onStop ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout or service work. A trip that has already ended shows a notice
        // and closes before anything else is set up.
        String tripStatus = Common.getInstance().getLastTripStatus();
        if (tripStatus != null) {
            if (tripStatus.equals("terminated")
                    || tripStatus.equals("canceled")
                    || tripStatus.equals("timeout")) {
                Toast.makeText(this, R.string.trip_canceled_by_rider_message, Toast.LENGTH_LONG).show();
                Log.w("LATECAP","DriverTracking");
                finish();
                return;
            }
        }

        // Keyed on this activity and removed in onDestroy. It acts only while the tracking service
        // runs, passing a terminal status to the service through a start intent extra and then
        // going home.
        Common.getInstance().addTripStatusUpdateEventListener(this, newStatus -> {
            if (isTrackingServiceRunning()) {
                if (newStatus != null) {
                    if (newStatus.equals("terminated")
                            || newStatus.equals("canceled")
                            || newStatus.equals("timeout")) {
                        Intent trackingServiceIntent = new Intent(this, DriverTrackingService.class);
                        trackingServiceIntent.putExtra(ONGONIG_TRIP_STATUS_EXTRA, newStatus);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(trackingServiceIntent);
                        } else {
                            startService(trackingServiceIntent);
                        }

                        onTripFinished();
                    }
                }
            }
            return null;
        });


        setContentView(R.layout.activity_driver_tracking);
        // The screen stays on for the whole trip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Sends the STOP action to HomeService; on Android O and later the request uses
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent i = new Intent(DriverTracking.this, HomeService.class);
            i.setAction("STOP");
            startForegroundService(i);
        } else {
            Intent i = new Intent(DriverTracking.this, HomeService.class);
            i.setAction("STOP");
            startService(i);
        }

        // Runs before the trip-detail check, so the tracking service is started even when this
        // screen hands off at once.
        startServiceIfNotRunning();


        // A stored trip detail intent takes priority. This screen opens it and closes, and the
        // return skips the map and button setup below.
        Intent tripIntent = Common.getInstance().getTripDetailIntent();
        if (tripIntent != null) {
            startActivity(tripIntent);
            finish();
            return;
        }

        //init Map view
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, which then binds the service.
        mapFragment.getMapAsync(this);

        btnStartTrip = findViewById(R.id.btnStartTrip);

        if (savedInstanceState == null)
            isDailogShown = false;
        else {
            isDailogShown = savedInstanceState.getBoolean(BOTTOM_SHEET_SHOWN_EXTRA);
        }

        btnStartTrip.setOnClickListener(view -> {
            // Arrived or ontheway starts the trip: it records the start location, notifies through
            // the service, switches the sheet to the destination, draws the destination and
            // relabels the button. The status string itself is not changed here.
            if (("arrived".equals(Common.getInstance().getLastTripStatus())) ||
                    ("ontheway".equals(Common.getInstance().getLastTripStatus()))) {
                // Copies Common's current last location as the trip's start location.
                Common.getInstance().setmStarttlocation(Common.getInstance().getmLastlocation());

                mTrackingService.sendTripStartedNotification();
                // change the bottom sheet to show the destination address
                if (myBottomSheetDialog != null) {
                    myBottomSheetDialog.uiTransactionFromRiderToDestinationAddress();
                }
                //then add the Final Destination Marker
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mTrackingService.getDestLat(), mTrackingService.getDestLng()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_destination_rider))
                        .title(getString(R.string.user_destination)));

                //Add circle for destination point
                mMap.addCircle(new CircleOptions()
                        .center(new LatLng(mTrackingService.getDestLat(), mTrackingService.getDestLng()))
                        .radius(200)
                        .strokeColor(Color.RED)
                        .fillColor(0x220000FF)
                        .strokeWidth(5.0f));


                btnStartTrip.setText(Common.getInstance().getSendPackageData() == null ?
                        R.string.drop_off_trip : R.string.end_request);
            } else if ("started".equals(Common.getInstance().getLastTripStatus())) {
                // Ask driver if he/she would really wants to end the trip
                AlertDialog.Builder builder = new AlertDialog.Builder(DriverTracking.this);
                builder.setTitle(R.string.trip_dialog_end);
                builder.setMessage(R.string.are_you_sure_end);
                builder.setCancelable(true);

                builder.setNegativeButton(R.string.no, (dialogInterface, which) -> dialogInterface.cancel());

                // If yes then terminate the trip
                builder.setPositiveButton(
                        R.string.yes,
                        (dialog, which) -> {
                            // Disabled before the fee calculation so the end cannot be confirmed
                            // twice. showMessage enables it again.
                            btnStartTrip.setEnabled(false);
                            mTrackingService.calculateCashFee();
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Callbacks are cleared before unbinding so the service does not call into a destroyed
        // activity.
        if (mBound) {
            if (mTrackingService != null) {
                mTrackingService.setCallbacks(null);
            }
            unbindService(mConnection);
            mBound = false;
        }

        myBottomSheetDialog = null;


        Common.getInstance().removeTripStatusUpdateEventListener(this);
        // Stops the debouncer for good; onPause only pauses it.
        if (mapCameraDebounce != null) mapCameraDebounce.destroy();
        mapCameraDebounce = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Paired with the stop in onPause.
        if(mapCameraDebounce != null) mapCameraDebounce.start();

        Common.getInstance().loadSystemSettings(systemSettings -> {

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapFragment.onPause();
        if(mapCameraDebounce != null) mapCameraDebounce.stop();
    }

    /**
     * Draws the driver from Common's last location and does nothing while that location is null.
     * The first call creates the marker and zooms to Common.CAMERA_ZOOM_LEVEL. Later calls move
     * the marker and camera and keep the current zoom.
     */
    private void displayLocation() {
        //get last location of driver

        if (Common.getInstance().getmLastlocation() != null) {

            double latitude = Common.getInstance().getmLastlocation().getLatitude();
            double longitude = Common.getInstance().getmLastlocation().getLongitude();

            //Icon Car
            int carImageResId = carImageResId();
            if (driverMarker == null) {
                driverMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(getString(R.string.you))
                        .icon(BitmapDescriptorFactory.fromResource(carImageResId))
                );
                //Move camera to this position
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), Common.CAMERA_ZOOM_LEVEL));
            } else {
                // newLatLng recentres the camera without changing the zoom the driver may have
                // set.
                driverMarker.setPosition(new LatLng(latitude, longitude));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            }

        }
    }

    /**
     * The car marker icon for the current driver's car type; DriverHome shows the same one.
     */
    static int carImageResId() {
        int carImageResId;
        switch (Common.getInstance().getCurrentUser().getCarType()) {
            case "MotorBike":
            case "SendPackage":
                carImageResId = R.drawable.on_seven_car;
                break;
            case "TokTok":
                carImageResId = R.drawable.on_economic_car;
                break;
            case "Malaki":
                carImageResId = R.drawable.on_middle_car;
                break;
            default:
                carImageResId = 0;
                break;
        }
        return carImageResId;
    }

    /**
     * Shows a sheet right away that holds only the service. It then reads the rider's record once,
     * at RidersInformation under Common's number, and replaces the sheet with one showing the
     * rider's name and avatar.
     */
    public void ViewBotomsheet() {
        //layout will show here is it a linear view
        LinearLayout layout_bottomsheet = findViewById(R.id.layout_bottomsheet);
        myBottomSheetDialog = new MyBottomSheetDialog(layout_bottomsheet, mTrackingService);
        if (!isDailogShown) myBottomSheetDialog.show();

        FirebaseDatabase.getInstance().getReference("RidersInformation")
                .child(Common.getInstance().getNumber()
                ).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User riderUser = dataSnapshot.getValue(User.class);
                // No record under this number: the sheet shown above stays.
                if (riderUser == null) return;
                //show bottom sheet Dailog with data
                myBottomSheetDialog = new MyBottomSheetDialog(layout_bottomsheet, mTrackingService);
                myBottomSheetDialog.setTvTitle(riderUser.getFirst_Name());
                myBottomSheetDialog.setIvAvatar(riderUser.getImage_url());
                myBottomSheetDialog.onRiderInfoLoaded();

                myBottomSheetDialog.show();
            }

            @Override
            public void onCancelled(DatabaseError errorResponse) {
                Toast.makeText(DriverTracking.this, errorResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The service is bound only once the map exists, because onServiceConnected draws markers
        // on it; if binding fails the screen closes. A binding that has not connected yet is
        // released at destroy too.
        mBound = bindService(new Intent(DriverTracking.this, DriverTrackingService.class), mConnection, Context.BIND_ABOVE_CLIENT);
        if (!mBound) {
            Toast.makeText(DriverTracking.this, R.string.cannot_start_the_service, Toast.LENGTH_LONG).show();
            finish();
        }
        // Created after binding starts and started at once. onResume and onPause then start and
        // stop it.
        mapCameraDebounce = new MapCameraDebounce(mMap);
        mapCameraDebounce.start();
        // Draws the driver right away instead of waiting for the service's first location update.
        displayLocation();
    }

    @Override
    public void onUpdateLocation() {
        displayLocation();
    }

    @Override
    public void onArrivedToRider() {
        // Arriving at the rider enables the button that starts the trip.
        btnStartTrip.setEnabled(true);
        isReadyButtonEnabled = true;
    }

    @Override
    public void onTripFinished() {
        // Both calls take effect after this callback returns, so DriverHome opens as this screen
        // closes.
        finish();
        startActivity(new Intent(DriverTracking.this, DriverHome.class));
    }

    @Override
    public void showMessage(String message) {
        // Also used after fee calculation, so enabling the button here allows another try.
        Snackbar.make(btnStartTrip, message, Snackbar.LENGTH_LONG).show();

        btnStartTrip.setEnabled(true);
    }

    /**
     * Back presses are ignored, so the screen closes only through its own finish calls.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing
    }

    /**
     * Passes this activity's pickup, destination and customer extras to a new
     * DriverTrackingService. Any missing coordinate goes through as -0.1. Nothing happens when the
     * service already runs, so recreating the screen keeps the existing trip.
     */
    private void startServiceIfNotRunning() {
        if (isTrackingServiceRunning()) return;
        //get args from the intent
        double lat = getIntent().getDoubleExtra("lat", -0.1);
        double lng = getIntent().getDoubleExtra("lng", -0.1);

        double dlat = getIntent().getDoubleExtra("dlat", -0.1);
        double dlng = getIntent().getDoubleExtra("dlng", -0.1);

        String customerId = getIntent().getStringExtra("customerId");

        Intent startIntent = new Intent(this, DriverTrackingService.class);
        startIntent.putExtra("lat", lat);
        startIntent.putExtra("lng", lng);
        startIntent.putExtra("dlat", dlat);
        startIntent.putExtra("dlng", dlng);
        startIntent.putExtra("customerId", customerId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startIntent);
        } else {
            startService(startIntent);
        }
    }

    /**
     * Compares class names across every running service that ActivityManager reports;
     * Integer.MAX_VALUE leaves the count unlimited.
     */
    private boolean isTrackingServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DriverTrackingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
