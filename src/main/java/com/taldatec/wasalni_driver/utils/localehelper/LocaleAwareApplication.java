/*
 * Replaces the application's base context with one carrying the saved locale, by passing it
 * through LocaleHelper.onAttach before the Application uses it.
 */
package com.taldatec.wasalni_driver.utils.localehelper;

import android.app.Application;
import android.content.Context;

public class LocaleAwareApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
