/*
 * Runs the app's start-up step by step. After each action it idles the main looper so that the
 * posted work runs, then prints what is on screen. The three print overloads share one recursive
 * view walk: an activity or dialog prints its heading, then its decor view tree. A dialog also
 * prints the entries of its item list.
 */
package com.taldatec.wasalni_driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command, not part of the test run: starts the launcher activity with the
 * manifest's application in the app's host, Robolectric, as a device would, answers the start's
 * dialogs as a driver would (English, battery setting left as it is) and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ActivityController<Splash_Screen> splash = Robolectric.buildActivity(Splash_Screen.class).setup();
        print(splash.get());
        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        print(language);
        // Picks the second entry of the language list; indices start at 0.
        shadowOf(language).clickOnItem(1);
        // The choice takes effect through posted work, which runs only when the looper is idled.
        ShadowLooper.idleMainLooper();

        // the splash starts again in the chosen language
        print(splash.get());
        // Moves the clock 3 seconds ahead, so that delayed posts due in that window, such as the
        // splash's next step, run now.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog battery = (AlertDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog can still return the language dialog, so the check compares identity. A
        // second dialog is answered only if a new one is actually showing.
        if (battery != language && battery != null && battery.isShowing()) {
            print(battery);
            // The negative button answers the dialog without opening any system setting.
            battery.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        }

        // Takes the intent the splash started and replays it as the login screen's launch intent,
        // as the system would.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        print(Robolectric.buildActivity(Driver_Login.class, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(AlertDialog dialog) {
        System.out.println("Dialog " + shadowOf(dialog).getTitle() + ":");
        print(dialog.getWindow().getDecorView());
        // getListView is null for dialogs built without an item list, such as plain message
        // dialogs.
        if (dialog.getListView() != null)
            for (int i = 0; i < dialog.getListView().getCount(); i++)
                System.out.println("  - " + dialog.getListView().getItemAtPosition(i));
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // EditText extends TextView, so it must be tested first. Its hint is printed in brackets
        // to mark it as an input.
        if (view instanceof EditText)
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        // Depth-first recursion, so children print in layout order directly under their parent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
