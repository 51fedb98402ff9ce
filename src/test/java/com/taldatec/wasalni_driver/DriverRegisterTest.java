/*
 * Fills in the driver sign-up form under Robolectric, starting from a governorates map, and checks
 * what gets sent and what gets refused. filledIn builds the screen and chooses Giza, then Dokki
 * and a gender, and types the text fields, so each test starts from a complete form. choose
 * selects a spinner entry by its text and then idles, so a spinner that depends on it can refresh.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The driver's application. */
@RunWith(RobolectricTestRunner.class)
public class DriverRegisterTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static void choose(Spinner spinner, String item) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Selects by text rather than index, so the load order of the entries doesn't matter.
            // If no entry matches, the selection is left unchanged.
            if (item.equals(adapter.getItem(i))) spinner.setSelection(i);
        }
        idle();
    }

    private static void type(DriverRegister screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The office's governorates, a screen on them, and the form filled in. */
    private static DriverRegister filledIn() {
        // The map nests markaz names under each governorate: two under Cairo and one under Giza.
        db("Governorates").setValue(Map.of("Cairo", Map.of("Nasr City", true, "Maadi", true), "Giza", Map.of("Dokki", true)));
        DriverRegister screen = Robolectric.buildActivity(DriverRegister.class).setup().get();
        idle();
        Spinner markaz = screen.findViewById(R.id.spinner_markaz);
        // The spinner has 3 entries for 2 governorates, so it carries one entry besides the
        // governorates.
        assertEquals(3, screen.<Spinner>findViewById(R.id.spinner_governorate).getCount());

        choose(screen.findViewById(R.id.spinner_governorate), "Giza");
        // Choosing a governorate makes the markaz frame visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.marakzFrame).getVisibility());
        // Giza's single markaz plus that extra entry gives 2.
        assertEquals(2, markaz.getCount());
        choose(markaz, "Dokki");
        choose(screen.findViewById(R.id.spinner_gender), "Female");
        type(screen, R.id.first_name, "Hany");
        type(screen, R.id.last_name, "Adel");
        type(screen, R.id.driver_phone_number, PHONE);
        type(screen, R.id.car_model, "Bajaj");
        type(screen, R.id.car_year, "2019");
        return screen;
    }

    @Test
    public void completeFormIsSentAndOpensSignIn() {
        DriverRegister screen = filledIn();

        screen.findViewById(R.id.craet_account).performClick();
        idle();

        // The application is read back under DriverApplications, keyed by the phone typed into the
        // form.
        Map<?, ?> application = (Map<?, ?>) read("DriverApplications/" + PHONE);
        assertEquals("Hany", application.get("first_Name"));
        assertEquals("Giza", application.get("governorate"));
        assertEquals("Dokki", application.get("markaz"));
        assertEquals("Female", application.get("gender"));
        assertEquals(app().getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
        // After a successful send, the next screen is sign-in.
        assertEquals(Driver_Login.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void missingGenderOrEmptyFieldIsRefused() {
        DriverRegister screen = filledIn();
        // Index 0 is not a gender, so the first click below is refused.
        screen.<Spinner>findViewById(R.id.spinner_gender).setSelection(0);
        idle();
        screen.findViewById(R.id.craet_account).performClick();

        choose(screen.findViewById(R.id.spinner_gender), "Male");
        // A value of a single space is refused like an empty field.
        type(screen, R.id.last_name, " ");
        screen.findViewById(R.id.craet_account).performClick();
        type(screen, R.id.last_name, "Adel");
        // another governorate: the markaz picked for Giza is not kept
        choose(screen.findViewById(R.id.spinner_governorate), "Cairo");
        screen.findViewById(R.id.craet_account).performClick();
        idle();

        // Three clicks give three refusal toasts, and the last one is please_fill_data. Nothing
        // was stored and no screen was started.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.please_fill_data), ShadowToast.getTextOfLatestToast());
        assertNull(read("DriverApplications"));
        assertNull(nextStarted(screen));
    }
}
