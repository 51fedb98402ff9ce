/*
 * Opens BottomSheet for the rider number stored in Common and reads the name and phone it shows
 * once the database read has been delivered. shown writes the rider's record, opens the sheet and
 * returns the name and phone joined by a space, and a rider with no record must leave the name
 * empty without failing.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.taldatec.wasalni_driver.Common.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The rider's profile. */
@RunWith(RobolectricTestRunner.class)
public class RiderProfileTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static String shown(String number, String imageUrl) {
        // Map.of rejects null values, so an empty string stands for a rider with no picture.
        db("RidersInformation/" + number).setValue(Map.of("first_Name", "Mona", "phone", number, "image_url", imageUrl));
        Common.getInstance().setNumber(number);
        BottomSheet sheet = Robolectric.buildActivity(BottomSheet.class).setup().get();
        idle();
        return ((TextView) sheet.findViewById(R.id.txtname)).getText() + " " + ((TextView) sheet.findViewById(R.id.txtphone)).getText();
    }

    @Test
    public void showsTheRidersNameAndPhone() {
        assertEquals("Mona 01200000002", shown("01200000002", "http://images.example/mona.png"));
    }

    @Test
    public void riderWithoutPictureOrRecordStillShows() {
        assertEquals("Mona 01200000003", shown("01200000003", ""));
        // A number with no record in RidersInformation.
        Common.getInstance().setNumber("01200000004");
        BottomSheet sheet = Robolectric.buildActivity(BottomSheet.class).setup().get();
        idle();
        assertEquals("", ((TextView) sheet.findViewById(R.id.txtname)).getText().toString());
    }
}
