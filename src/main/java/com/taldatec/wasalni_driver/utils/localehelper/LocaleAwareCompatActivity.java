/*
 * Activity base that applies the saved locale when its context is attached. It can switch language
 * at runtime through the delegate, which saves the choice and recreates the activity.
 */
package com.taldatec.wasalni_driver.utils.localehelper;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class LocaleAwareCompatActivity extends AppCompatActivity {

    private final LocaleHelperActivityDelegateImpl localeDelegate = new LocaleHelperActivityDelegateImpl();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(localeDelegate.attachBaseContext(newBase));
    }

    /**
     * The recreated activity goes back through attachBaseContext, and that is how the newly saved
     * locale gets applied.
     */
    public void updateLocale(Locale locale) {
        localeDelegate.setLocale(this, locale);
    }
}
