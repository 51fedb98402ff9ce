/*
 * Shows the signed-in driver's position on a map and keeps the driver online through HomeService.
 * onCreate asks for the map, loads system settings and then refreshes the menu, and checks the
 * fine-location permission. Once the permission is held, goOnline starts HomeService and binds to
 * it. The binding registers this activity as the service's callback, so each onUpdateLocation call
 * redraws the marker from Common's last location. The menu opens trip, income and wallet screens,
 * starts a riderless trip, or signs out by wiping saved credentials, stopping the service and
 * clearing Common.
 */
package com.taldatec.wasalni_driver;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Service.HomeService;
import com.taldatec.wasalni_driver.Service.MyFirebaseMessaging;
import com.taldatec.wasalni_driver.model.SystemSettings;
import com.taldatec.wasalni_driver.ui.commissionwallet.CommissionWalletActivity;
import com.taldatec.wasalni_driver.ui.tripincome.TripsIncomeActivity;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

import io.paperdb.Paper;

/**
 * Home screen of a signed-in driver: goes online through HomeService and shows the driver's car on
 * the map.
 */
public class DriverHome extends LocaleAwareCompatActivity implements OnMapReadyCallback, HomeService.DriverHomeCallback {

    /**
     * Request code that onRequestPermissionsResult matches before it calls goOnline.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Null until onMapReady, and displayLocation does nothing while it is null, so location
     * updates that arrive before the map is ready draw nothing.
     */
    private GoogleMap mMap;
    /**
     * Created on the first drawn fix and only moved after that, so the map never gets a second car
     * marker.
     */
    private Marker driverMarker;
    private HomeService mHomeService;
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy; signOut reads it to
     * tell whether HomeService was started at all.
     */
    private boolean mBound = false;

    /**
     * Binding exists only to hand HomeService this activity as its callback; the service itself
     * runs because goOnline starts it.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only while HomeService runs in this process and returns its
            // LocalBinder from onBind.
            mHomeService = ((HomeService.LocalBinder) service).getService();
            mBound = true;
            mHomeService.setCallbacks(DriverHome.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the connection is lost, not on a normal unbind, so onDestroy then skips
            // setCallbacks and unbindService.
            mBound = false;
            mHomeService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // A sign-in on Driver_Login comes here with a new Common, so the settings are loaded here.
        Common.getInstance().loadSystemSettings(systemSettings -> invalidateOptionsMenu());

        // Without the permission the driver stays offline: no service is started or bound until
        // the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which goes online only on a grant;
            // a denial leaves mBound false.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            goOnline();
        }

        // A token refreshed while nobody was signed in was dropped, so it is sent again now.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(MyFirebaseMessaging::UpdateTokenToServer);

        // The dialog only informs the driver: the OK button has no listener and simply dismisses
        // it.
        if (getIntent().getBooleanExtra(MyFirebaseMessaging.UPDATE_REQUIRED, false)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.update_required_title)
                    .setMessage(R.string.update_required_body)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * HomeService publishes the location and is_available.
     */
    private void goOnline() {
        // Starting the service before binding keeps it alive after onDestroy unbinds; a service
        // created only by BIND_AUTO_CREATE would be destroyed with the last unbind.
        startHomeService("START");
        bindService(new Intent(this, HomeService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, so the length check keeps a
        // cancelled prompt from reading index 0.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goOnline();
        }
    }

    private void startHomeService(String action) {
        Intent intent = new Intent(this, HomeService.class);
        intent.setAction(action);
        // From API 26 a background service has to be started with startForegroundService, and the
        // service must then call startForeground within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks are cleared before unbinding so the still-running service stops calling into a
        // destroyed activity.
        if (mBound) {
            if (mHomeService != null) {
                mHomeService.setCallbacks(null);
            }
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map can become ready before or after the first fix, so both onMapReady and
        // onUpdateLocation go through displayLocation.
        mMap = googleMap;
        displayLocation();
    }

    @Override
    public void onUpdateLocation() {
        displayLocation();
    }

    private void displayLocation() {
        Location location = Common.getInstance().getmLastlocation();
        if (mMap == null || location == null)
            return;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // First fix: add the car marker and zoom to Common.CAMERA_ZOOM_LEVEL. Later fixes move the
        // marker and pan with newLatLng, which keeps whatever zoom the driver chose.
        if (driverMarker == null) {
            driverMarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getString(R.string.you))
                    .icon(BitmapDescriptorFactory.fromResource(DriverTracking.carImageResId())));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Common.CAMERA_ZOOM_LEVEL));
        } else {
            driverMarker.setPosition(latLng);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item is inflated here, and onPrepareOptionsMenu decides whether the riderless item
        // is visible; the invalidateOptionsMenu call after the settings load makes it run again.
        getMenuInflater().inflate(R.menu.driver_home, menu);
        return true;
    }

    /**
     * A riderless trip is offered once both the driver's location and its trip number are known.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SystemSettings systemSettings = Common.getInstance().getSystemSettings();
        menu.findItem(R.id.action_riderless).setVisible(Common.getInstance().getmLastlocation() != null
                && systemSettings != null && systemSettings.getRiderlessTripNumber() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. Unknown ids fall through to super, which handles toolbar
        // items such as Home.
        int id = item.getItemId();
        if (id == R.id.action_trips) {
            startActivity(new Intent(this, TripsActivity.class));
        } else if (id == R.id.action_income) {
            startActivity(new Intent(this, TripsIncomeActivity.class));
        } else if (id == R.id.action_wallet) {
            startActivity(new Intent(this, CommissionWalletActivity.class));
        } else if (id == R.id.action_riderless) {
            startRiderlessTrip();
        } else if (id == R.id.action_sign_out) {
            signOut();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The trip request screen takes the pickup as LatLng JSON followed by the rider number.
     */
    private void startRiderlessTrip() {
        // This is reached only from the riderless menu item, which is visible only if a location
        // and a riderless number were present when the menu was prepared. The code relies on both
        // here without checking them again.
        Location location = Common.getInstance().getmLastlocation();
        // The status is set to pending before Customercall opens, as for a trip request.
        Common.getInstance().setLastTripStatus(MyFirebaseMessaging.STATUS_PENDING);
        Intent intent = new Intent(this, Customercall.class);
        intent.putExtra("riderless", true);
        // There is no separator between the two parts: a pickup at 30.0, 31.2 with rider number
        // 100 gives {"latitude":30.0,"longitude":31.2}100.
        intent.putExtra("locationInfo", new Gson().toJson(new LatLng(location.getLatitude(), location.getLongitude()))
                + Common.getInstance().getSystemSettings().getRiderlessTripNumber());
        startActivity(intent);
    }

    private void signOut() {
        // Removing the saved phone and password means the login screen has nothing to sign in with
        // again on its own.
        Paper.book().delete("saved_phone");
        Paper.book().delete("saved_pass");
        // Offline (location not allowed) there is no HomeService to stop, and one started now
        // would find no current user.
        if (mBound) {
            // The STOP action goes through startHomeService, the same start path that goOnline
            // used.
            startHomeService("STOP");
        }
        Common.getInstance().fullDbClear();
        // finish() takes the home screen off the back stack, so Back from login cannot return to a
        // signed-out home screen.
        startActivity(new Intent(this, Driver_Login.class));
        finish();
    }
}
