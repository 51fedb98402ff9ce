/*
 * Starts Splash_Screen in different states of language, network and saved login, and checks where
 * it leads. Without a saved language it first asks for one, and picking the first item switches
 * the app to Arabic. startAndWait moves the looper three seconds ahead so delayed work runs, then
 * returns the next activity. Saved credentials that match DriversInformation lead to DriverHome; a
 * wrong password, an unknown phone or no saved login lead back to Driver_Login, with a toast
 * saying why; with no network the no_internet dialog is shown.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.taldatec.wasalni_driver.Common.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import io.paperdb.Paper;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void firstStartAsksForTheLanguageAndShowsIt() {
        // No locale has been set here, so the language question is shown.
        ActivityController<Splash_Screen> splash = Robolectric.buildActivity(Splash_Screen.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The first item is Arabic, as the locale check below shows.
        shadowOf(dialog).clickOnItem(0);
        idle();

        assertEquals(new Locale("ar"), com.taldatec.wasalni_driver.utils.localehelper.LocaleHelper.getLocale(app()));
        // Strings now come from the Arabic resources.
        assertEquals("لا يوجد إنترنت", splash.get().getString(R.string.no_internet));
    }

    private Intent startAndWait() {
        ActivityController<Splash_Screen> splash = Robolectric.buildActivity(Splash_Screen.class).setup();
        // Runs everything posted with a delay of up to three seconds, then whatever that posted.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        idle();
        return nextStarted(splash.get());
    }

    @Test
    public void savedRightCredentialsEndOnDriverHome() {
        englishAndBatteryAllowed();
        driverRecord("TokTok");
        Paper.book().write("saved_phone", PHONE);
        Paper.book().write("saved_pass", PASSWORD);

        Intent next = startAndWait();

        assertEquals(DriverHome.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, Common.getInstance().getCurrentUser().getPhone());
    }

    @Test
    public void noSavedLoginOpensSignIn() {
        englishAndBatteryAllowed();

        assertEquals(Driver_Login.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrUnknownPhoneGoBackToSignIn() {
        englishAndBatteryAllowed();
        driverRecord("TokTok");
        Paper.book().write("saved_phone", PHONE);
        // A saved password that no longer matches the record.
        Paper.book().write("saved_pass", "old");

        assertEquals(Driver_Login.class.getName(), startAndWait().getComponent().getClassName());
        // A wrong password gives the password_changed toast.
        assertEquals(app().getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());

        // A phone with no record, with the same saved password.
        Paper.book().write("saved_phone", "01099999999");
        assertEquals(Driver_Login.class.getName(), startAndWait().getComponent().getClassName());
        assertEquals(app().getString(R.string.create_account_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsTheNoInternetDialog() {
        englishAndBatteryAllowed();
        // No active network at all.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildActivity(Splash_Screen.class).setup();

        assertEquals(app().getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
