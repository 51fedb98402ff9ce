/*
 * Holds the driver app's process-wide state in one lazily created instance: the signed-in user,
 * the details of the trip in progress and some stored intents. These are mirrored into one
 * CommonSettings row in an ObjectBox store so that a trip survives a restart of the process. Each
 * persisted setter updates its field and the row, then writes the row through saveToDB, and the
 * constructor reads the row back through restoreFromDB. clearInfoFromDB resets the trip state
 * after a trip, while fullDbClear deletes the store and drops the instance so that the next
 * getInstance starts empty. The class also computes fares, picks a pricing area from place text,
 * passes trip-status changes to callbacks registered per activity and caches system settings read
 * once from Firebase.
 */
package com.taldatec.wasalni_driver.Common;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.taldatec.wasalni_driver.Helper.WalletBalanceObserver;
import com.taldatec.wasalni_driver.Helper.WasalniLocation;
import com.taldatec.wasalni_driver.Remote.FCMClient;
import com.taldatec.wasalni_driver.Remote.IFCMService;
import com.taldatec.wasalni_driver.Remote.IGoogleApi;
import com.taldatec.wasalni_driver.Remote.RetrofitClient;
import com.taldatec.wasalni_driver.WasalniApp;
import com.taldatec.wasalni_driver.model.CommonSettings;
import com.taldatec.wasalni_driver.model.MyObjectBox;
import com.taldatec.wasalni_driver.model.SendPackageData;
import com.taldatec.wasalni_driver.model.SystemSettings;
import com.taldatec.wasalni_driver.model.User;
import com.taldatec.wasalni_driver.utils.MathUtilKt;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.paperdb.Book;

import java.util.HashMap;
import java.util.Map;

public class Common {
    public static final String driver_tbl = "Drivers";
    public static final String Drivers_Guarantee = "DriversGuarantee";
    public static final String baseURL = "https://maps.googleapis.com";
    public static final String fcmURL = "https://fcm.googleapis.com/";
    public static final String usr_driver_tbl = "DriversInformation";
    public static final String user_rider_tbl = "RidersInformation";
    public static final String pickup_request_tbl = "PickupRequest";
    public static final String token_tbl = "Tokens";
    public static final String trip_detail_tbl = "TripsHistory";
    public static final String PENDING_REQUESTS_TBL = "PendingRequests";
    public static final long CAMERA_ZOOM_RESET_DELAY = 5000;
    public static final float CAMERA_ZOOM_LEVEL = 12f;
    public static final String prepaid_commission_tbl = "PrepaidCommissionCards";
    public static final String driver_applications_tbl = "DriverApplications";
    public static final Integer BUILD_Number = 2;
    public static final String USER_KEY = "user_alias";
    public static final String PWD_KEY = "pwd_alias";
    public static final String NUMBER_KEY = "number_key";
    public static final String CURRENT_USER_KEY = "current_user_key";
    public static final String IS_IN_PROGRESS_KEY = "in_prog_key";
    public static final String START_LOCATION_KEY = "start_location";
    public static final String LAST_LOCATION_KEY = "last_location_key";
    public static final float commissionRate = 0.15F;
    public static final String DRIVER_AVAILABLE = "driver_available";
    public static final String DRIVER_NOT_AVAILABLE = "driver_not_available";
    private static final String IS_DRIVER_AVAILABLE_KEY = "is_available";

    // Prices Details
    public static double base_fare = 2.5;
    public static double time_rate = .05;
    public static double distance_rate = 1.65;
    /**
     * The one shared instance; clearInstance sets it to null so that getInstance builds a new one.
     */
    private static Common commonSingleton;
    public Double initialLocationLatitude = null;
    public double initialLocationLatitudeRange = 0.00002;
    private String lastTripStatus;
    private CommonSettings commonSettings;
    private Book book;
    private Location mLastlocation = null;
    private Location mStarttlocation = null;
    private String number = "";
    private String otherRiderNumber = "";
    private User currentUser;
    private boolean isTripInProgress;
    private String newCost = "0";
    private long waitTime = 0;
    private long traveledDistance = 0;
    private long tripDuration = 0;
    private String riderAddress = "";
    private String destinationAddress = "";
    private LatLng endLatLng = null;
    private WasalniLocation qStartLocation = new WasalniLocation();
    private WasalniLocation qStopLocation = new WasalniLocation();
    /**
     * The store is opened while the instance is being built, using the application context. After
     * fullDbClear closes it and deletes its files, this instance's store and box must not be used
     * again.
     */
    private BoxStore boxStore = MyObjectBox.builder().androidContext(WasalniApp.getAppContext()).build();
    /**
     * Box for the single CommonSettings row that mirrors the persisted fields below; restoreFromDB
     * reads it by id 1.
     */
    private Box<CommonSettings> mCommonSettingsBox = boxStore.boxFor(CommonSettings.class);
    private DatabaseReference isAvailableRef;
    private long riderRequestID = 0;
    /**
     * Keyed by activity, so registering an activity a second time replaces its earlier callback,
     * and removing a callback needs only the activity.
     */
    private Map<Activity, Function<String, Void>> tripStatusListener = new HashMap<>();
    private SystemSettings systemSettings;
    public WalletBalanceObserver walletBalanceObserver;
    private SendPackageData sendPackageData;
    private boolean isInRiderLessTrip;

    /**
     * Restores persisted state first so that currentUser is known. A wallet observer is started
     * only when a saved user with a phone exists; otherwise walletBalanceObserver stays null until
     * setCurrentUser runs.
     */
    private Common(){
        restoreFromDB();
        if(currentUser != null && currentUser.getPhone() != null) {
            walletBalanceObserver = new WalletBalanceObserver(currentUser.getPhone());
            walletBalanceObserver.startObserving();
        }
    }

    /**
     * Reads SystemSettings from Firebase once and caches it, so later calls answer at once from
     * the cache. On cancellation the callback gets null and nothing is cached, so the next call
     * reads again. Calls made before the first answer each start their own read.
     */
    public void loadSystemSettings(Consumer<SystemSettings> callback) {
        if (systemSettings == null) {
            FirebaseDatabase.getInstance().getReference("SystemSettings")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            systemSettings = snapshot.getValue(SystemSettings.class);
                            callback.accept(systemSettings);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            callback.accept(null);
                        }
                    });
        } else {
            callback.accept(systemSettings);
        }
    }

    /**
     * The first call runs the constructor, which opens the store and restores the saved row.
     */
    public static Common getInstance() {
        if(commonSingleton == null) {
            Log.e("Cursed Dailog", "new Instance: ");
            commonSingleton = new Common();
        }
        return commonSingleton;
    }

    /**
     * Adds the base fare, a per-distance charge for the distance beyond baseDistance, the time
     * charge and remainingFare, then rounds the sum. Example: farePrice 10, baseDistance 2,
     * distance 7, distancePrice 3, thresholdDistance 4, longDistancePrice 1.2, duration 6,
     * timePrice 0.5, remainingFare 1. The on-board distance is 5, so the distance charge is 15,
     * which becomes 18 because 5 > 4. The total is 10+18+3+1 = 32.
     */
    public float calculateDynamicTripTotal(float farePrice, float distancePrice, float baseDistance, float timePrice, float thresholdDistance, float longDistancePrice, long distance, long duration, float remainingFare) {
        float onBoardDistance = distance - baseDistance;
        // A distance inside the base distance is charged only the base fare plus time, and
        // remainingFare is not added in this case.
        if (onBoardDistance < 0.0f)
            return MathUtilKt.roundToInt(farePrice + (duration * timePrice));
        float onBoardFare = onBoardDistance * distancePrice;
        // The multiplier scales the whole on-board charge, not just the part beyond the threshold.
        if (onBoardDistance > thresholdDistance) {
            onBoardFare = onBoardFare * longDistancePrice;
        }
        float fare = farePrice + onBoardFare + (duration * timePrice) + remainingFare;
        return MathUtilKt.roundToInt(fare);
    }

    /**
     * Creates a new Retrofit service for the Maps base URL on each call.
     */
    public IGoogleApi getGoogleApi() {
        return RetrofitClient.getClient(baseURL).create(IGoogleApi.class);
    }

    public IFCMService getFCMService() {
        return FCMClient.getClient(fcmURL).create(IFCMService.class);
    }

    public Location getmLastlocation() {
        return mLastlocation;
    }

    /**
     * The last location lives only in memory and, unlike the start location, is not written to the
     * row.
     */
    public void setmLastlocation(Location mLastlocation) {
        this.mLastlocation = mLastlocation;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * The user is stored as Gson JSON because restoreFromDB rebuilds it from that text. A new
     * wallet observer is started for the user's phone, so the argument must not be null.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        commonSettings.currentUser = new Gson().toJson(currentUser);
        walletBalanceObserver = new WalletBalanceObserver(currentUser.getPhone());
        walletBalanceObserver.startObserving();
        saveToDB();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        commonSettings.number = number;
        saveToDB();
    }

    public boolean isTripInProgress() {
        return isTripInProgress;
    }

    /**
     * restoreFromDB reloads the other trip fields only when this saved flag is true, so trip data
     * outlives a restart only while the flag is set.
     */
    public void setTripInProgress(boolean tripInProgress) {
        isTripInProgress = tripInProgress;
        commonSettings.isTripInProgress = tripInProgress;
        saveToDB();
    }

    public Location getmStarttlocation() {
        return mStarttlocation;
    }

    /**
     * Only latitude and longitude are saved. restoreFromDB rebuilds a Location with an empty
     * provider from them, so time, accuracy and the other fields are not restored. The argument
     * must not be null.
     */
    public void setmStarttlocation(Location mStarttlocation) {
        this.mStarttlocation = mStarttlocation;
        commonSettings.startLocationLat = mStarttlocation.getLatitude();
        commonSettings.startLocationLng = mStarttlocation.getLongitude();
        saveToDB();
    }

    public Intent getDriverTrackingIntent() {
        return commonSettings.driverTrackingIntent;
    }

    /**
     * This intent exists only on the row object, and the getter reads it from there rather than
     * from a separate field.
     */
    public void setDriverTrackingIntent(Intent intent) {
        commonSettings.driverTrackingIntent = intent;
        saveToDB();
    }

    public Intent getTripDetailIntent() {
        return commonSettings.tripDetailIntent;
    }

    public void setTripDetailIntent(Intent intent) {
        commonSettings.tripDetailIntent = intent;
        saveToDB();
    }

    public String getLastTripStatus() {
        return lastTripStatus;
    }

    /**
     * Listeners are called before the row is saved, but after the field is set, so a callback that
     * calls getLastTripStatus already sees the new status.
     */
    public void setLastTripStatus(String status) {

        this.lastTripStatus = status;
        emitTripStatusUpdatedEvent(lastTripStatus);
        commonSettings.lastStatus = status;
        saveToDB();
    }

    public long getRiderRequestID() {
        return riderRequestID;
    }

    public void setRiderRequestID(long riderRequestID) {
        this.riderRequestID = riderRequestID;
        commonSettings.requestId = riderRequestID;
        saveToDB();
    }

    /**
     * Zero means no request, so nothing matches while no id is set. Example: with 42 stored, id 42
     * gives true; with 0 stored, every id gives false.
     */
    public boolean isValidRequestID(long id) {
        return riderRequestID != 0 && riderRequestID == id;
    }

    /**
     * Writes the whole row each time. restoreFromDB finds the row by id 1, which holds as long as
     * this is the only row ever put into the box.
     */
    private void saveToDB() {
        mCommonSettingsBox.put(commonSettings);
    }

    /**
     * When no row exists, a blank one is stored so that later setters always have a non-null
     * commonSettings. The user and the trip flag are always restored. The other trip fields keep
     * their defaults unless a trip was in progress.
     */
    public void restoreFromDB() {
        commonSettings = mCommonSettingsBox.get(1);
        if (commonSettings == null) {
            commonSettings = new CommonSettings();
            saveToDB();
        } else {
            Log.e("DB FIX", "restoreDB: " + commonSettings.number);
            // Gson turns a null or empty string into null, so currentUser can stay null here.
            currentUser = new Gson().fromJson(commonSettings.currentUser, User.class);
            isTripInProgress = commonSettings.isTripInProgress;
            if (isTripInProgress) {
                number = commonSettings.number;
                otherRiderNumber = commonSettings.otherRiderNumber;
                sendPackageData = commonSettings.sendPackageData;
                newCost = commonSettings.newCost;
                lastTripStatus = commonSettings.lastStatus;
                mStarttlocation = new Location("");
                mStarttlocation.setLatitude(commonSettings.startLocationLat);
                mStarttlocation.setLongitude(commonSettings.startLocationLng);
                riderRequestID = commonSettings.requestId;
                waitTime = commonSettings.waitTime ;
                traveledDistance = commonSettings.traveledDistance;
                tripDuration = commonSettings.tripDuration;
                riderAddress = commonSettings.riderAddress;
                destinationAddress = commonSettings.destinationAddress;
                // endLatLng is kept as JSON; the empty string written by clearInfoFromDB parses
                // back to null.
                endLatLng = new Gson().fromJson(commonSettings.endLatLng, LatLng.class);
                isInRiderLessTrip = commonSettings.isInRiderLessTrip;
            }
        }
    }

    /**
     * Resets the in-memory trip fields and their columns in the row, then writes the row. The
     * user, riderRequestID, both addresses and the in-memory start location are left unchanged,
     * although the stored start coordinates are zeroed. Listeners are not told that the status
     * became empty.
     */
    public void clearInfoFromDB() {
        Log.e("DB FIX", "Cleared ");
        isTripInProgress = false;
        lastTripStatus = "";
        number = "";
        otherRiderNumber = "";
        sendPackageData = null;
        newCost = "0";
        waitTime = 0;
        traveledDistance = 0;
        tripDuration = 0;
        endLatLng = null;
        isInRiderLessTrip = false;
        commonSettings.isTripInProgress = false;
        commonSettings.number = "";
        commonSettings.startLocationLat = 0;
        commonSettings.startLocationLng = 0;
        commonSettings.lastStatus = "";
        commonSettings.otherRiderNumber = "";
        commonSettings.sendPackageData = null;
        commonSettings.newCost = "0";
        commonSettings.waitTime = 0;
        commonSettings.traveledDistance = 0;
        commonSettings.tripDuration = 0;
        commonSettings.driverTrackingIntent = null;
        commonSettings.tripDetailIntent = null;
        commonSettings.endLatLng = "";
        commonSettings.isInRiderLessTrip = false;
        mCommonSettingsBox.put(commonSettings);
    }

    /**
     * Built once from the current user's car type and phone, then cached, so a later change of
     * user does not change the path. A current user must be set before the first call.
     */
    public DatabaseReference getIsAvailableRef() {
        if (isAvailableRef == null) {
            isAvailableRef = FirebaseDatabase.getInstance().getReference(Common.driver_tbl+"/" +
                    Common.getInstance().getCurrentUser().getCarType())
                    .child(Common.getInstance().getCurrentUser().getPhone()).child(Common.IS_DRIVER_AVAILABLE_KEY);
        }
        return isAvailableRef;
    }

    /**
     * After this call, this instance must not be used again; getInstance then builds a new store
     * and restores a blank row.
     */
    public void fullDbClear() {
        mCommonSettingsBox.removeAll();
        boxStore.close();
        // removeAll keeps the id sequence, so the next row would not get id 1 for restoreFromDB
        boxStore.deleteAllFiles();
        clearInstance();
    }

    private static void clearInstance() {
        commonSingleton = null;
    }

    public String getOtherRiderNumber() {
        return otherRiderNumber;
    }

    public void setOtherRiderNumber(String otherRiderNumber) {
        this.otherRiderNumber = otherRiderNumber;
        commonSettings.otherRiderNumber = otherRiderNumber;
        saveToDB();
    }

    public String getNewCost() {
        return newCost;
    }

    /**
     * A missing or empty cost becomes "0", the same value that clearInfoFromDB resets it to, so
     * the stored cost is never empty.
     */
    public void setNewCost(String newCost) {
        if(newCost == null || newCost.isEmpty())
            newCost = "0";
        this.newCost = newCost;
        commonSettings.newCost = newCost;
        saveToDB();
    }

    /**
     * Returns the long field boxed as a Long.
     */
    public Long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
        commonSettings.waitTime = waitTime;
        saveToDB();
    }


    public long getTraveledDistance() {
        return traveledDistance;
    }

    public void setTraveledDistance(long traveledDistance) {
        this.traveledDistance = traveledDistance;
        commonSettings.traveledDistance = traveledDistance;
        saveToDB();
    }

    /**
     * Callbacks stay in the map until they are removed, so an activity should unregister itself
     * when it goes away.
     */
    public void addTripStatusUpdateEventListener(Activity targetActivity, Function<String, Void> callback) {
        tripStatusListener.put(targetActivity, callback);
    }

    public void removeTripStatusUpdateEventListener(Activity targetActivity) {
        tripStatusListener.remove(targetActivity);
    }

    /**
     * After this, emitTripStatusUpdatedEvent finds the null map and notifies no one.
     */
    public void clearTripStatusUpdateEventListener() {
        tripStatusListener = null;
    }

    /**
     * Callbacks run on the calling thread in HashMap order, so there is no fixed order between
     * activities.
     */
    public void emitTripStatusUpdatedEvent(String status) {
        if (tripStatusListener != null)
            for (Function<String, Void> callback : tripStatusListener.values()) {
                callback.apply(status);
            }
    }

    /**
     * Substring checks, which are case-sensitive, run in order, and the first match wins. Example:
     * a start in Qism Bani Sweif with a destination in Bayad Al Arab returns "byadAlarab", because
     * that check comes first. Anything that matches no rule returns "main". Both arguments must be
     * non-null.
     */
    public String getPricingArea(String startPlace, String destinationPlace) {
        String category = "main";
        // Either end of the trip in Bayad Al Arab is enough for its pricing
        if (startPlace.contains("Bayad Al Arab") || startPlace.contains("بياض العرب")
                || destinationPlace.contains("Bayad Al Arab") || destinationPlace.contains("بياض العرب")) {
            category = "byadAlarab";
            return category;
        }
        // Both ends must be in this district to get the "downTown" category; one end alone falls
        // through to the later checks.
        if (startPlace.contains("Qism Bani Sweif") || startPlace.contains("قسم بني سويف")) {
            if (destinationPlace.contains("Qism Bani Sweif") || destinationPlace.contains("قسم بني سويف")) {
                category = "downTown";
                return category;
            }
        }

        // The start and the destination may be in different listed Asyut districts and still get
        // the "asyut" category.
        if (startPlace.contains("Asyut 1") || startPlace.contains("قسم أول أسيوط") || startPlace.contains("Asyut 2") || startPlace.contains("قسم ثان أسيوط")
                || startPlace.contains("Asyut 1") || startPlace.contains("قسم أول أسيوط")) {
            if (destinationPlace.contains("Asyut 2") || destinationPlace.contains("قسم ثان أسيوط")|| destinationPlace.contains("Asyut 1") || destinationPlace.contains("قسم أول أسيوط")) {
                category = "asyut";
                return category;
            }
        }

        return category;
    }

    public String getRiderAddress() {
        return riderAddress;
    }

    public void setRiderAddress(String riderAddress) {
        this.riderAddress = riderAddress;
        commonSettings.riderAddress = riderAddress;
        saveToDB();
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
        commonSettings.destinationAddress = destinationAddress;
        saveToDB();
    }

    public long getTripDuration() {
        return tripDuration;
    }

    public void setTripDuration(long tripDuration) {
        this.tripDuration = tripDuration;
        commonSettings.tripDuration = tripDuration;
        saveToDB();
    }

    public LatLng getEndLatLng() {
        return endLatLng;
    }

    /**
     * Gson writes a null value as the text "null", which restoreFromDB parses back to null.
     */
    public void setEndLatLng(LatLng endLatLng) {
        this.endLatLng = endLatLng;
        commonSettings.endLatLng = new Gson().toJson(endLatLng);
        saveToDB();
    }

    public SendPackageData getSendPackageData() {
        return sendPackageData;
    }

    public void setSendPackageData(SendPackageData sendPackageData) {
        this.sendPackageData = sendPackageData;
        commonSettings.sendPackageData = sendPackageData;
        saveToDB();
    }

    public SystemSettings getSystemSettings() {
        return systemSettings;
    }

    public boolean isInRiderLessTrip() {
        return isInRiderLessTrip;
    }

    /**
     * Like the other trip fields, this flag is restored after a restart only while a trip is
     * marked as in progress.
     */
    public void setInRiderLessTrip(boolean inRiderLessTrip) {
        isInRiderLessTrip = inRiderLessTrip;
        commonSettings.isInRiderLessTrip = inRiderLessTrip;
        saveToDB();
    }
}
