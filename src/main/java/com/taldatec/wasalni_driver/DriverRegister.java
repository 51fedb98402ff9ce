/*
 * Collects a new driver's application and stores it in the Realtime Database. onCreate binds the
 * views and starts an asynchronous read of the governorates, then sets up the gender spinner and
 * the sign-up button. When the read returns, governoratesMap maps each governorate to its markaz
 * names, and populateSpinners builds the governorate and markaz spinners from it. The spinner
 * listeners write selectedGovernorate and selectedMarkaz, and the button handler reads them. The
 * handler submits only when both are non-null and every text field and the gender are filled. It
 * opens Driver_Login only after the database confirms the write.
 */
package com.taldatec.wasalni_driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wasalni_driver.Adapters.SpinnerAdapter;
import com.taldatec.wasalni_driver.model.User;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import java8.util.Spliterator;
import java8.util.Spliterators;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class DriverRegister extends LocaleAwareCompatActivity {

    /**
     * Maps a governorate name to the keys of its markazes. It is filled inside the governorate
     * read callback before populateSpinners reads it. It is a HashMap, so the spinner shows
     * governorates in the map's iteration order, not the database order.
     */
    private Map<String,List<String>> governoratesMap = new HashMap<>();
    @BindView(R.id.spinner_gender)
    Spinner spinnerGender;
    @BindView(R.id.spinner_governorate)
    Spinner spinnerGovernate;
    @BindView(R.id.spinner_markaz)
    Spinner spinnerMarkaz;
    @BindView(R.id.marakzFrame)
    FrameLayout marakzFrame;
    /**
     * Made visible together with marakzFrame when a governorate is chosen.
     */
    private View markzView;

    EditText first_name, last_name, car_model, car_year,phone_number;
    Button btnSignUp;
    private FirebaseUser mFirebaseUser;
    private DatabaseReference mDatabase;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Null until the governorate listener receives a real item. The sign-up handler refuses to
     * submit while it is null.
     */
    private String selectedGovernorate;
    /**
     * Cleared whenever the governorate changes, and set again by the markaz listener, so it always
     * belongs to the current governorate.
     */
    private String selectedMarkaz;

    public static final String EXTRA_PHONE_NUMBER_KEY = "phone";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_register);
        // Must follow setContentView so the @BindView fields resolve against the inflated layout.
        ButterKnife.bind(this);
        Paper.init(this);
        // The read is asynchronous, so the governorate and markaz spinners get adapters only after
        // its callback runs. Until then selectedGovernorate stays null and sign-up is blocked.
        fetchTahyaMasrInfo();

        first_name = findViewById(R.id.first_name);
        last_name = findViewById(R.id.last_name);
        car_model = findViewById(R.id.car_model);
        car_year = findViewById(R.id.car_year);
        phone_number = findViewById(R.id.driver_phone_number);

        markzView = findViewById(R.id.markzview);
        btnSignUp = findViewById(R.id.craet_account);

        List<String> genderList = Arrays.asList(getResources().getStringArray(R.array.gender));
        SpinnerAdapter<String> genderSpinnerAdapter = new SpinnerAdapter<>(spinnerGender, genderList);

        genderSpinnerAdapter.setNothingSelectedDataItem(getResources().getString(R.string.select_gender));
        // Starts on the placeholder item. The validation below treats gender position 0 as no
        // choice.
        genderSpinnerAdapter.setSelection(-1);
        spinnerGender.setAdapter(genderSpinnerAdapter);
        //init firebase
        mDatabase = FirebaseDatabase.getInstance().getReference("DriverApplications");


        btnSignUp.setOnClickListener(view -> {

            // The dialog is shown before validation, so each path must dismiss it: the
            // failed-validation branch here, or the write callback.
            ProgressDialog progressDialog = new ProgressDialog(DriverRegister.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            // Fields are checked after trimming, but the values stored below are untrimmed. For
            // example, " 0100 " passes the check and is saved with its spaces, also as the child
            // key.
            if (first_name.getText().toString().trim().isEmpty() ||
                    car_model.getText().toString().trim().isEmpty() ||
                    car_year.getText().toString().trim().isEmpty() ||
                    phone_number.getText().toString().trim().isEmpty() ||
                    last_name.getText().toString().trim().isEmpty() ||
                    spinnerGender.getSelectedItemPosition() == 0 ||
                    selectedGovernorate == null ||
                    selectedMarkaz == null){
                progressDialog.dismiss();
                Toast.makeText(DriverRegister.this,getString(R.string.please_fill_data),Toast.LENGTH_LONG).show();
            }

            else {
                User driverApplication = new User();

                driverApplication.setFirst_Name(first_name.getText().toString());
                driverApplication.setLast_Name(last_name.getText().toString());
                driverApplication.setPhone(phone_number.getText().toString());
                driverApplication.setCar_Model(car_model.getText().toString());
                // The car year field is stored in the Car_Number property.
                driverApplication.setCar_Number(car_year.getText().toString());
                driverApplication.setGovernorate(selectedGovernorate);
                driverApplication.setMarkaz(selectedMarkaz);
                driverApplication.setGender(genderSpinnerAdapter.getSelectedDataItem());
                driverApplication.setImage_url("");
                //to make sure the phone number is the Key of each user always
                mDatabase.child(driverApplication.getPhone()).setValue(driverApplication, (error, ref) -> {
                    // Dismissed before either outcome is reported, so the dialog never outlives
                    // the write.
                    progressDialog.dismiss();
                    if (error != null) {
                        Toast.makeText(DriverRegister.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Success is shown and the screen closes once the database has confirmed the write.
                    Toast.makeText(DriverRegister.this,getString(R.string.signup_success),Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(DriverRegister.this,Driver_Login.class);

                    startActivity(intent);
                    // Finishing removes the form from the back stack once the application is
                    // saved.
                    finish();
                });

            }
        });


    }

    /**
     * Reads the Governorates node once. Each child's key is a governorate name, and the keys of
     * that child's own children are its markaz names; all values are ignored. For example,
     * Governorates/A/{x:…, y:…} becomes "A" → [x, y]. On success it calls populateSpinners.
     */
    private void fetchTahyaMasrInfo() {
        FirebaseDatabase.getInstance().getReference("Governorates")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The backport stream wraps the snapshot iterator as a sequential stream;
                        // false means not parallel.
                        StreamSupport.stream(Spliterators.spliteratorUnknownSize(dataSnapshot.getChildren().iterator(), Spliterator.ORDERED), false)
                                .forEach(firebaseGovernorate -> {

                                    String governorateName = firebaseGovernorate.getKey();

                                    List<String> markasses = StreamSupport.stream(Spliterators.spliteratorUnknownSize(firebaseGovernorate.getChildren().iterator(), Spliterator.ORDERED), false)
                                            .map(DataSnapshot::getKey).collect(Collectors.toList());

                                    // Throws rather than storing a null key in the map.
                                    Objects.requireNonNull(governorateName);
                                    governoratesMap.put(governorateName, markasses);

                                });

                        // Runs even when the node has no children, which leaves the governorate
                        // spinner with only its placeholder.
                        populateSpinners();
                    }

                    // A failed read leaves the governorate spinner empty, so sign-up is not
                    // possible; the driver is told why.
                    @Override
                    public void onCancelled(DatabaseError errorResponse) {
                        Toast.makeText(DriverRegister.this, errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds the governorate spinner from the map keys and an initially empty markaz spinner.
     * Choosing a governorate loads its markaz list into the second spinner.
     */
    private void populateSpinners() {
        List<String> governorates = new ArrayList<>(governoratesMap.keySet());

        // Set up the governorates spinner
        SpinnerAdapter<String> governorateSpinnerAdapter = new SpinnerAdapter<>(spinnerGovernate, governorates);
        governorateSpinnerAdapter.setNothingSelectedDataItem(getResources().getString(R.string.select_governate));



        // Set up the governorate markazes spinner
        SpinnerAdapter<String> markazSpinnerAdapter = new SpinnerAdapter<>(spinnerMarkaz);
        markazSpinnerAdapter.setNothingSelectedDataItem(getResources().getString(R.string.select_markaz));
        spinnerMarkaz.setAdapter(markazSpinnerAdapter);

        // The listener is attached after the adapter. A selection callback that yields no data
        // item, such as the placeholder, skips the block below.
        spinnerGovernate.setAdapter(governorateSpinnerAdapter);
        spinnerGovernate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Assigned before the null check, so going back to the placeholder clears the
                // choice and blocks sign-up again.
                selectedGovernorate = governorateSpinnerAdapter.getSelectedDataItem();
                if (selectedGovernorate != null) {
                    // A new governorate refills the markaz list and forgets the markaz picked
                    // for the previous one until another is chosen.
                    selectedMarkaz = null;
                    // The lookup cannot miss, because every spinner entry comes from
                    // governoratesMap's own keys.
                    markazSpinnerAdapter.updateItems(governoratesMap.get(selectedGovernorate));
                    // Puts the markaz spinner back on its placeholder so no markaz from the
                    // previous governorate appears selected.
                    markazSpinnerAdapter.setSelection(-1);

                    marakzFrame.setVisibility(View.VISIBLE);
                    markzView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        spinnerMarkaz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Becomes null again if the placeholder is picked, which blocks sign-up.
                    selectedMarkaz = markazSpinnerAdapter.getSelectedDataItem();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



}
