package com.taldatec.wasalni_driver.utils.localehelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    private static final String PREFS_NAME = "locale_helper";
    private static final String KEY_LOCALE = "locale";

    /**
     * The locale the driver chose, or null when none was ever chosen.
     */
    public static Locale getLocale(Context context) {
        String tag = prefs(context).getString(KEY_LOCALE, null);
        // Stored as a language tag, for example en or en-US.
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    public static void setLocale(Context context, Locale locale) {
        // apply writes to disk later, but later reads in this process already see the new value.
        prefs(context).edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
    }

    /**
     * Returns a context whose configuration carries the saved locale, or the same context when
     * no locale was saved.
     */
    public static Context onAttach(Context context) {
        Locale locale = getLocale(context);
        if (locale == null) {
            return context;
        }
        // Also sets the JVM default, so Locale-dependent formatting follows the chosen language.
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale changes.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
