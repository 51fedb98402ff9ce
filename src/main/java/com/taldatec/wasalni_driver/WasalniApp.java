/*
 * Sets up process-wide state at start: keeps the application context in a static field for
 * getAppContext, initialises Paper storage and creates the Common singleton early.
 */
package com.taldatec.wasalni_driver;

import android.content.Context;

import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareApplication;

import io.paperdb.Paper;

public class WasalniApp extends LocaleAwareApplication {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Paper.init(this);
        Common.getInstance();
    }

    public static Context getAppContext() {
        // Returns null until onCreate has run.
        return WasalniApp.context;
    }
}
