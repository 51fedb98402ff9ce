package com.taldatec.wasalni_driver.utils.localehelper;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class LocaleHelperActivityDelegateImpl {

    public Context attachBaseContext(Context newBase) {
        return LocaleHelper.onAttach(newBase);
    }

    /**
     * Saves the new locale and recreates the activity so that it is shown in that language.
     */
    public void setLocale(Activity activity, Locale newLocale) {
        LocaleHelper.setLocale(activity, newLocale);
        // Order matters: recreate reruns attachBaseContext, which reads the locale saved on the
        // line before.
        activity.recreate();
    }
}
