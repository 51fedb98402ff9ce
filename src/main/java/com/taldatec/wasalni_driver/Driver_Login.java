/*
 * Signs a driver in by reading the record stored under the typed phone number in the
 * "DriversInformation" node of Firebase Realtime Database and comparing its password with the
 * typed one. On a match, the phone and password are written to Paper storage under "saved_phone"
 * and "saved_pass", where Splash_Screen reads them on a later launch. The user is also placed in
 * the Common singleton, the task is cleared and DriverHome is opened. A second button sends the
 * driver to a web page to register instead of creating an account in the app.
 */
package com.taldatec.wasalni_driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.model.User;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

import io.paperdb.Paper;

public class Driver_Login extends LocaleAwareCompatActivity {
    EditText edtphone,edtpasswoed;
    Button btnSignIn,btnSignUp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver__login);
        // Paper has to be initialised before Paper.book() is used in the sign-in callback below.
        Paper.init(this);
        // Reconnects the Firebase client so the single read below can reach the server.
        FirebaseDatabase.getInstance().goOnline();
        edtpasswoed=findViewById(R.id.driver_pass);
        edtphone=findViewById(R.id.driver_phone);


        btnSignIn = findViewById(R.id.login);
        btnSignUp=findViewById(R.id.register_driver);

        // Parent node whose child keys are phone numbers, so each lookup below is one child read
        // by key.
        final DatabaseReference table_user=FirebaseDatabase.getInstance().getReference("DriversInformation");

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed on every exit path: empty phone, missing record, wrong
                // password and cancelled read.
                final ProgressDialog mDialog=new ProgressDialog(Driver_Login.this);
                mDialog.setMessage(getString(R.string.please_wait));
                mDialog.show();
                // An empty phone is rejected here without a query. The password is not checked for
                // emptiness, so a blank password only matches a record whose stored password is
                // also blank.
                if (edtphone.getText().toString().isEmpty()) {
                    mDialog.dismiss();
                    Toast.makeText(Driver_Login.this, getString(R.string.wrong_pass_phone), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only this phone's record is read, not the whole table.
               table_user.child(edtphone.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                   @Override
                   public void onDataChange(@NonNull DataSnapshot snapshot) {
                      if (snapshot.exists()){
                          mDialog.dismiss();
                          User User=snapshot.getValue(User.class);
                          // The phone is the record's key, so it is copied onto the User from the
                          // input field.
                          User.setPhone(edtphone.getText().toString());
                          // The null check stops a record with no password field from matching
                          // anything.
                          if (User.getPassword()!=null&&User.getPassword().equals(edtpasswoed.getText().toString())){
                              // These two keys are what Splash_Screen reads to log in
                              // automatically on the next start.
                              Paper.book().write("saved_phone",edtphone.getText().toString());
                              Paper.book().write("saved_pass",edtpasswoed.getText().toString());
                              Common.getInstance().setCurrentUser(User);
                              // finish plus finishAffinity removes this activity and the ones
                              // below it in the task, so Back from DriverHome does not return
                              // here.
                              finish();
                              finishAffinity();
                              Intent DriverHome=new Intent(Driver_Login.this,DriverHome.class);
                              startActivity(DriverHome);
                              snapshot.getRef().removeEventListener(this);
                          }
                          else {
                              mDialog.dismiss();
                              Toast.makeText(Driver_Login.this, getString(R.string.wrong_pass_phone), Toast.LENGTH_LONG).show();
                          }
                      }
                      else {
                          mDialog.dismiss();
                          Toast.makeText(Driver_Login.this, getString(R.string.wrong_pass_phone), Toast.LENGTH_LONG).show();
                      }
                   }

                   @Override
                   public void onCancelled(@NonNull DatabaseError error) {
                       mDialog.dismiss();
                       Toast.makeText(Driver_Login.this, error.getMessage(), Toast.LENGTH_LONG).show();
                   }
               });
            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration happens in a browser page; nothing is written to the database from
                // this screen.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://driver-portal.example/register"));
                startActivity(browserIntent);
            }
        });
    }


}
