/*
 * Drives Driver_Login through its form: signIn types the phone and password, presses login and
 * idles so the database lookup answers before the result is read. The right password opens
 * DriverHome, saves both credentials in Paper and sets Common's current user; a wrong password or
 * an empty phone shows the wrong_pass_phone toast and saves nothing. The register button opens a
 * web page through ACTION_VIEW.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.taldatec.wasalni_driver.Common.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

/** Sign in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private Driver_Login signIn(String phone, String password) {
        Driver_Login login = Robolectric.buildActivity(Driver_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.driver_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.driver_pass)).setText(password);
        login.findViewById(R.id.login).performClick();
        // The login check reads the database, so its answer arrives only when the looper runs.
        idle();
        return login;
    }

    @Test
    public void rightPasswordIsSavedAndOpensHome() {
        // Stores the driver under PHONE with PASSWORD and car type TokTok.
        driverRecord("TokTok");

        Intent next = nextStarted(signIn(PHONE, PASSWORD));

        assertEquals(DriverHome.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, Paper.book().read("saved_phone"));
        assertEquals(PASSWORD, Paper.book().read("saved_pass"));
        // The current user carries the phone that was typed.
        assertEquals(PHONE, Common.getInstance().getCurrentUser().getPhone());
    }

    @Test
    public void wrongPasswordOrEmptyPhoneIsRefused() {
        driverRecord("TokTok");

        assertNull(nextStarted(signIn(PHONE, "wrong")));
        assertEquals(app().getString(R.string.wrong_pass_phone), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(signIn("", PASSWORD)));
        // One toast for each refused attempt, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.wrong_pass_phone), ShadowToast.getTextOfLatestToast());
        // A refused sign-in leaves nothing saved for the next start.
        assertNull(Paper.book().read("saved_phone"));
    }

    @Test
    public void registerOpensTheRegistrationPageInTheBrowser() {
        Driver_Login login = Robolectric.buildActivity(Driver_Login.class).setup().get();
        login.findViewById(R.id.register_driver).performClick();

        Intent next = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // Accepts http or https.
        assertTrue(next.getData().getScheme().startsWith("http"));
    }
}
