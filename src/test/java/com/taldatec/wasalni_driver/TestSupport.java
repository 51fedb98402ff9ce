package com.taldatec.wasalni_driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Remote.FCMClient;
import com.taldatec.wasalni_driver.model.Trip;
import com.taldatec.wasalni_driver.model.User;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import io.paperdb.Paper;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What the tests share: the process-wide state the app keeps (database tree and its listeners,
 * Common's store, Paper) is reset after each test, and data goes in as the rider app and the office
 * would put it.
 */
final class TestSupport {
    static final String PHONE = "01000000001";
    static final String PASSWORD = "secret";

    private TestSupport() {
    }

    static void reset() throws Exception {
        // Listener registrations live in a static list. Clearing it before the wipe below keeps
        // listeners from earlier tests from reacting to the wipe or to later tests.
        Field registrations = Class.forName("com.google.firebase.database.Store").getDeclaredField("registrations");
        registrations.setAccessible(true);
        ((List<?>) registrations.get(null)).clear();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        Common.getInstance().fullDbClear();
        Paper.book().destroy();
        // Dropping the static Retrofit means a later test starts without the capture that
        // pushesSent installs.
        fcmClient().set(null, null);
    }

    private static Field fcmClient() throws Exception {
        Field retrofit = FCMClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        return retrofit;
    }

    /**
     * From now on each push the app sends is kept here as its JSON body, and answered at once
     * without leaving the machine.
     */
    static List<String> pushesSent() throws Exception {
        List<String> sent = new ArrayList<>();
        // Every call is answered 200 with an empty JSON object, without any network access.
        OkHttpClient answering = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()).build();
        fcmClient().set(null, new Retrofit.Builder().baseUrl(Common.fcmURL)
                .callFactory(request -> {
                    Buffer body = new Buffer();
                    try {
                        request.body().writeTo(body);
                    } catch (IOException e) {
                        // The call factory cannot throw a checked exception.
                        throw new UncheckedIOException(e);
                    }
                    sent.add(body.readUtf8());
                    return answering.newCall(request);
                })
                .addConverterFactory(GsonConverterFactory.create()).build());
        return sent;
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A known language and no battery question, as on a phone that ran the app before. */
    static void englishAndBatteryAllowed() {
        LocaleHelper.setLocale(app(), Locale.ENGLISH);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app().getPackageName(), true);
    }

    /** The driver's record in DriversInformation. */
    static User driverRecord(String carType) {
        User driver = new User(null, PASSWORD, carType);
        driver.setFirst_Name("Hany");
        // Written before the phone is set, so the stored record carries the phone only as its key.
        // The returned object has the phone.
        db("DriversInformation").child(PHONE).setValue(driver);
        driver.setPhone(PHONE);
        return driver;
    }

    /** A driver already signed in on this phone. */
    static User signedIn(String carType) {
        User driver = driverRecord(carType);
        Common.getInstance().setCurrentUser(driver);
        // Runs whatever setCurrentUser posted to the main looper.
        idle();
        return driver;
    }

    /** What a reader gets at path now: String, Long, Double, Boolean, a Map of those, or null. */
    static Object read(String path) {
        // Stays null if nothing is at the path or the read is cancelled.
        Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** A paid trip of driver in TripsHistory, as TripDetail stores it; returns its key. */
    static String trip(String driver, long timestamp, float total, float cash) {
        Trip trip = new Trip("01/05/2024 10:00 AM", "0", "0", "600", "1500", "0", "Tahrir", "Zamalek", driver, "01200000002");
        trip.setTimestamp(timestamp);
        trip.setTraveledDistance(1500L);
        trip.setTotalPaymentValue(total);
        trip.setCashPaymentValue(cash);
        // push gives a new key on each call, so stored trips never overwrite each other.
        DatabaseReference ref = db(Common.trip_detail_tbl).push();
        ref.setValue(trip);
        return ref.getKey();
    }

    static void idle() {
        // Runs what is queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the work handed to AsyncTask.execute (run one after another), then runs what it posted back. */
    static void backgroundDone() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so this empty task finishes only after all
        // earlier ones. Waiting more than 10 s throws TimeoutException.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(10, TimeUnit.SECONDS);
        idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
