/*
 * Puts a consent dialog in front of the system screen that exempts the app from battery
 * optimisations, and reports through a callback. On devices below API 23, or when the app is
 * already exempt, the callback is answered at once and no UI appears. Otherwise the answer comes
 * later, on the main thread, when a button is pressed. Callers must not treat the call as
 * returning a result.
 */
package com.taldatec.wasalni_driver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.util.Consumer;

import com.taldatec.wasalni_driver.R;

public class BatteryOptimizationUtil {

    /**
     * Asks the driver to exclude the app from battery optimisations. The callback gets true when
     * the system setting was opened, false when the app is already excluded or the driver refused.
     */
    public static void openDisableBatteryOptimizationSettings(Activity activity, Consumer<Boolean> callback) {
        String packageName = activity.getPackageName();
        // isIgnoringBatteryOptimizations exists only from API 23 (M). The short-circuiting ||
        // keeps older devices from ever reaching that call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(packageName)) {
            callback.accept(false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.battery_optimization_title);
        builder.setMessage(R.string.battery_optimization_message);
        // Back and outside taps can't dismiss the dialog, so it stays open until one of the two
        // buttons answers the callback.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request action reads the package: URI to know which app to exempt. Without it,
            // the system screen has no target.
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivity(intent);
            callback.accept(true);
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> callback.accept(false));
        builder.show();
    }
}
