/*
 * Launches SKOB2 under Robolectric for a manual look rather than as a check: nothing is asserted.
 * It prints the latest alert dialog's message, presses its positive button, and prints whether the
 * activity is finishing. Each looper idle runs posted work such as showing the dialog or handling
 * the click.
 */
package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.nordanix.android.skob2.SKOB2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app under Robolectric: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        SKOB2 activity = Robolectric.buildActivity(SKOB2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Screen: " + (dialog == null ? "(no dialog)" : shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Ok pressed; activity finishing: " + activity.isFinishing());
    }
}
