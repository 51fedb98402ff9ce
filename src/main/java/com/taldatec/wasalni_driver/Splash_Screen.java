/*
 * Launch screen that asks for a language on first start and checks for a network connection. After
 * a three-second delay it asks for battery optimisation to be turned off, then logs in
 * automatically with the credentials saved by Driver_Login. Those credentials are checked against
 * the same "DriversInformation" record that the login screen reads. A match opens the stored
 * driver-tracking intent when Common reports a trip in progress, or DriverHome otherwise. Missing
 * credentials, a wrong password, an absent record or a cancelled read all lead to Driver_Login.
 */
package com.taldatec.wasalni_driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.model.User;
import com.taldatec.wasalni_driver.utils.BatteryOptimizationUtil;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleHelper;

import java.util.Locale;

import io.paperdb.Paper;

public class Splash_Screen extends LocaleAwareCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no saved locale, only the language dialog runs in this pass; the network check and
        // login below are skipped.
        if (LocaleHelper.getLocale(this) == null) {
            showLanguageSelectionDialog();
        }else {
            setContentView(R.layout.activity_splash__screen);

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so null counts as
            // offline.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            if (isConnected){
                onPostDelayed();
                // The callback ignores the result; loading settings starts alongside the delayed
                // login rather than before it.
                Common.getInstance().loadSystemSettings(systemSettings -> {

                });
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.disconnect);
                builder.setTitle(R.string.no_internet);
                builder.setMessage(R.string.no_internet_message);
                // When offline, the only button opens system settings and closes the splash, so
                // the app has to be relaunched after connecting.
                builder.setPositiveButton(R.string.enable_internet, (dialogInterface, i) -> {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    finish();
                });
                builder.show();
            }
        }
    }


    private void showLanguageSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_language);
        String[] languages = {getString(R.string.language_arabic), getString(R.string.language_english)};
        // Item 0 is Arabic and item 1 is English, matching the order of the array above; the
        // dialog cannot be dismissed without a choice.
        builder.setItems(languages, (dialogInterface, i) -> updateLocale(new Locale(i == 0 ? "ar" : "en")));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Delay in milliseconds before the battery check and auto-login start.
     */
    private static int SPLASH_TIME_OUT = 3000; //3 secs

    private void onPostDelayed() {
        // When the battery utility reports true, the splash finishes without logging in or opening
        // any screen.
        new Handler().postDelayed(() -> BatteryOptimizationUtil.openDisableBatteryOptimizationSettings(this, isDisabled -> {
            if (isDisabled) {
                finish();
                return;
            }
            String savedPhone = Paper.book().read("saved_phone");
            String savedPassword = Paper.book().read("saved_pass");
            // If either key has never been written, the driver goes to the login screen.
            if (savedPhone == null || savedPassword == null) {
                startActivity(new Intent(this, Driver_Login.class));
                finish();
            } else {
                // If both keys exist but one is empty, neither login nor navigation happens, and
                // the splash stays on screen.
                if (!TextUtils.isEmpty(savedPhone) && !TextUtils.isEmpty(savedPassword))
                    login(savedPhone, savedPassword);
            }
        }), SPLASH_TIME_OUT);
    }

    private void login(final String phone, final String password){

        FirebaseDatabase database;
        DatabaseReference drivers;

        database = FirebaseDatabase.getInstance();
        // Reads only the record under the saved phone, the same key Driver_Login uses.
        drivers=database.getReference("DriversInformation").child(phone);
        final ProgressDialog mDialog =new ProgressDialog(Splash_Screen.this);
        mDialog.setMessage(getString(R.string.please_wait_dialog_text));
        drivers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    {
                        mDialog.dismiss();
                        User User = dataSnapshot.getValue(User.class);
                        User.setPhone(phone);

                        if(User.getPassword() != null && User.getPassword().equals(password))
                        {
                            Intent intent;
                            // The stored tracking intent is reused only when a trip is in progress
                            // and that intent is present; otherwise DriverHome opens.
                            if (Common.getInstance().isTripInProgress() && Common.getInstance().getDriverTrackingIntent() != null) {
                                intent = Common.getInstance().getDriverTrackingIntent();
                            }else {
                                intent = new Intent(Splash_Screen.this, DriverHome.class);
                            }
                            // The user is stored in Common before the next activity starts, so
                            // that activity can read it.
                            Common.getInstance().setCurrentUser(User);
                            startActivity(intent);
                            finish();

                        }
                        else{
                            // The stored password no longer matches the saved one. The saved keys
                            // are left as they are until the next successful sign-in overwrites
                            // them.
                            Toast.makeText(Splash_Screen.this, getString(R.string.password_changed), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Splash_Screen.this, Driver_Login.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                else{
                    // No record exists for the saved phone, so the driver is sent to sign in
                    // again.
                    mDialog.dismiss();
                    Toast.makeText(Splash_Screen.this, R.string.create_account_first, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Splash_Screen.this, Driver_Login.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mDialog.dismiss();
                // A cancelled read shows the database error and still falls back to the login
                // screen.
                Toast.makeText(Splash_Screen.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(Splash_Screen.this, Driver_Login.class));
                finish();
            }
        });
    }
}
