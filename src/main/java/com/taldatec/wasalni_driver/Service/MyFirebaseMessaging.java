/*
 * Turns incoming FCM data messages about rider requests into the driver's screens and
 * notifications, and keeps this device's token stored under "Tokens/<phone>". Each message first
 * passes a build-number check against Common.BUILD_Number: an older sender gets an update-required
 * reply, and a newer one gets a cancel while the driver's home screen is told an update is needed.
 * A "pending_v2" status records the request ID and opens Customercall, directly or through a
 * full-screen call notification. Terminal statuses clear the active request ID and forward the
 * status to a running DriverTrackingService. The request ID and last status are held in the Common
 * singleton.
 */
package com.taldatec.wasalni_driver.Service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Customercall;
import com.taldatec.wasalni_driver.DriverHome;
import com.taldatec.wasalni_driver.Helper.NotificationHelper;
import com.taldatec.wasalni_driver.R;
import com.taldatec.wasalni_driver.model.FCMResponse;
import com.taldatec.wasalni_driver.model.NotificationData;
import com.taldatec.wasalni_driver.model.SendPackageData;
import com.taldatec.wasalni_driver.model.Sender;
import com.taldatec.wasalni_driver.model.Token;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleHelperActivityDelegateImpl;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    /**
     * These must equal the strings the sender puts in the "status" data field.
     */
    public static final String STATUS_PENDING = "pending_v2";
    public static final String STATUS_CANCELED = "canceled";
    public static final String STATUS_TIMEOUT = "timeout";
    public static final String STATUS_Terminated = "terminated";
    public static final String UPDATE_REQUIRED = "update_required";

    NotificationManager notificationManager;

    /**
     * Supplies the request codes for full-screen PendingIntents, so each incoming request gets its
     * own PendingIntent.
     */
    private static Random random = new Random();

    LocaleHelperActivityDelegateImpl localeHelper = new LocaleHelperActivityDelegateImpl();

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(localeHelper.attachBaseContext(newBase));
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        UpdateTokenToServer(s);
    }

    /**
     * Static so other code can push a token too; nothing is stored when no user is signed in,
     * because the phone is the key.
     */
    public static void UpdateTokenToServer(String fcmToken) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference tokens = database.getReference("Tokens");
        Token token = new Token(fcmToken);
        if (Common.getInstance().getCurrentUser() != null)
            tokens.child(Common.getInstance().getCurrentUser().getPhone()).setValue(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and used by cancelAll and by the notify calls in this
        // class.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String buildNumber = remoteMessage.getData().get("buildNumber");
        String riderToken = remoteMessage.getData().get("riderToken");
        String requestID = remoteMessage.getData().get("requestID");

        // Messages without a requestID are dropped; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        if (requestID == null)
            return;

        long receivedRequestID = Long.parseLong(requestID);

        // Version gate example: with BUILD_Number 40, a message with 38 (or none) gets an
        // update-required reply and stops; 41 cancels the booking and prompts at home; only 40
        // continues to status handling.
        if (buildNumber == null || Integer.parseInt(buildNumber) < Common.BUILD_Number) {
            sendBackUpdateRequiredNotification(riderToken, receivedRequestID);
            return;
        }

        if (Integer.parseInt(buildNumber) > Common.BUILD_Number) {
            cancelBooking(riderToken);
            showUpdateRequiredMessageInHomeActivity();
            return;
        }


        String tripStatusKey = remoteMessage.getData().get("status");
        // A request ID of -1 is ignored even when a status is present.
        if (tripStatusKey == null || receivedRequestID == -1)
            return;

        String notificationTitle = remoteMessage.getData().get("title");
        String notificationBody = remoteMessage.getData().get("body");

        PendingIntent pendingIntent = null;
        if (tripStatusKey.equals(STATUS_PENDING)) {
            String from = remoteMessage.getData().get("locationInfo");
            String to = remoteMessage.getData().get("destinationInfo");
            String newCost = remoteMessage.getData().get("newCost");

            // Stored before any UI is shown; later status messages are checked against this ID
            // through isValidRequestID.
            Common.getInstance().setRiderRequestID(receivedRequestID);
            Common.getInstance().setLastTripStatus(tripStatusKey);

            @SuppressLint("UnsafeImplicitIntentLaunch") Intent callRiderActivity = new Intent(this, Customercall.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callRiderActivity.putExtra("locationInfo", from);
            callRiderActivity.putExtra("destinationInfo", to);
            callRiderActivity.putExtra("riderToken", riderToken);
            callRiderActivity.putExtra("otherRiderPhone", remoteMessage.getData().get("otherRiderPhone"));
            callRiderActivity.putExtra("newCost", newCost);
            // The package details arrive as a JSON string and travel to Customercall as a
            // deserialized object extra.
            if (remoteMessage.getData().get("sendPackageData") != null) {
                SendPackageData sendPackageData = new Gson().fromJson(remoteMessage.getData().get("sendPackageData"), SendPackageData.class);
                callRiderActivity.putExtra("sendPackageData", sendPackageData);
            }

            Log.e("dododo", "onMessageReceived: " + newCost);
            // On Q and above the request is shown as a full-screen call notification and the
            // method returns early. Below Q the activity is started directly and the same intent
            // backs the generic notification posted at the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showFullScreenNotification(callRiderActivity, notificationTitle, notificationBody);
                return;
            }
            pendingIntent = PendingIntent.getActivity(this, 0, callRiderActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            startActivity(callRiderActivity);
        } else if (tripStatusKey.equals(STATUS_Terminated) || tripStatusKey.equals(STATUS_TIMEOUT) || tripStatusKey.equals(STATUS_CANCELED)) {
            // Only a status for the active request is acted on, so a late message for an older
            // request cannot clear a newer one.
            if (Common.getInstance().isValidRequestID(receivedRequestID)) {
                Common.getInstance().setRiderRequestID(0);
                // Also clears the incoming-call notification, which uses id 1.
                notificationManager.cancelAll();
                // Built from an empty Intent, so the notification names no activity to open.
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
                Common.getInstance().setLastTripStatus(tripStatusKey);

                // The status is forwarded only to an already running tracking service; O and above
                // require startForegroundService for this start.
                if (isTrackingServiceRunning()) {
                    Intent trackingServiceIntent = new Intent(this, DriverTrackingService.class);
                    trackingServiceIntent.putExtra("trip_status", tripStatusKey);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        startForegroundService(trackingServiceIntent);
                    else
                        startService(trackingServiceIntent);
                }
            }
        } else if (Common.getInstance().isValidRequestID(receivedRequestID)) {
            Common.getInstance().setRiderRequestID(0);
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
            Common.getInstance().setLastTripStatus(tripStatusKey);
        }

        // Every path that reaches here posts a notification, including stale statuses whose
        // pendingIntent is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            showNotificationApi26(notificationTitle, notificationBody, pendingIntent);
        else
            showNotification(notificationTitle, notificationBody, pendingIntent);
    }

    /**
     * Title and body arrive as string-resource names and are resolved here; id 1 is shared with
     * the full-screen call notification, so one replaces the other.
     */
    private void showNotificationApi26(String title, String body, PendingIntent requestActivity) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        NotificationHelper helper = new NotificationHelper(getBaseContext());
        Notification.Builder builder = helper.getQwegooNotification(getStringFromResName(title), getStringFromResName(body), requestActivity, defaultSoundUri);

        helper.getmanager().notify(1, builder.build());
    }

    /**
     * Pre-O path on channel "fcm" with id 0; the pattern is a 1 s delay followed by alternating 1
     * s vibrate and pause steps.
     */
    private void showNotification(String title, String body, PendingIntent requestActivity) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "fcm")
                .setSmallIcon(R.drawable.wasalni_trans)
                .setContentTitle(getStringFromResName(title))
                .setContentText(getStringFromResName(body))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000})
                .setSound(defaultSoundUri)
                .setAutoCancel(true).setContentIntent(requestActivity);

        notificationManager.notify(0, builder.build());
    }

    private void showFullScreenNotification(Intent callRiderActivity,
                                            String notificationTitle, String notificationBody) {
        NotificationHelper helper = new NotificationHelper(getBaseContext());
        // FLAG_ONE_SHOT lets the full-screen intent fire once; FLAG_CANCEL_CURRENT drops any
        // earlier PendingIntent with the same code.
        PendingIntent requestActivity = PendingIntent.getActivity(this, random.nextInt(), callRiderActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(this, "wasalni_call_v1")
                .setSmallIcon(R.drawable.wasalni_trans)
                .setContentTitle(getStringFromResName(notificationTitle))
                .setAutoCancel(true)
                .setContentText(getStringFromResName(notificationBody))
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(requestActivity, true);

        Notification notification = builder.build();
        // Added to the flags set by build(), so auto-cancel stays; FLAG_INSISTENT repeats the
        // alert sound until the notification is handled.
        notification.flags |= Notification.FLAG_INSISTENT;

        notificationManager.notify(1, notification);

    }

    /**
     * From API 26 getRunningServices reports only this app's own services, which is enough to find
     * DriverTrackingService.
     */
    private boolean isTrackingServiceRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo serviceInfo :
                activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (DriverTrackingService.class.getName().equals(serviceInfo.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws the declared
     * Resources.NotFoundException.
     */
    private String getStringFromResName(String name) throws Resources.NotFoundException {
        int resId = getResources().getIdentifier(name, "string", getPackageName());

        return getString(resId);
    }

    /**
     * The request ID goes back with the reply so the rider side can match it to its request; both
     * callbacks are empty, so the send result is ignored.
     */
    private void sendBackUpdateRequiredNotification(String recepientToken, long requestID) {
        NotificationData notificationData = new NotificationData(getString(R.string.update_required_title), getString(R.string.update_required_body));
        notificationData.requestID = requestID;
        Sender content = new Sender(recepientToken, notificationData);
        Common.getInstance().getFCMService().sendMessage(content).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Fire-and-forget like the update reply: a failed send is neither retried nor reported.
     */
    private void cancelBooking(String recepientToken) {
        NotificationData notificationData = new NotificationData("cancel", Common.getInstance().getCurrentUser().getPhone());
        Sender content = new Sender(recepientToken, notificationData);
        Common.getInstance().getFCMService().sendMessage(content).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {

            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {

            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context;
     * DriverHome reads the UPDATE_REQUIRED extra.
     */
    private void showUpdateRequiredMessageInHomeActivity() {
        Intent intent = new Intent(getApplicationContext(), DriverHome.class);
        intent.putExtra(UPDATE_REQUIRED, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
