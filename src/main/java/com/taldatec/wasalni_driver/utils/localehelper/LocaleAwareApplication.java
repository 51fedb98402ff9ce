package com.taldatec.wasalni_driver.utils.localehelper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class LocaleAwareApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A system configuration change resets the default locale; apply the saved one again.
        LocaleHelper.onAttach(this);
    }
}
