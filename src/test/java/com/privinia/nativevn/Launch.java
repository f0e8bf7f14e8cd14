/*
 * Plays the launcher under Robolectric: launch() resolves the package's launch intent, loads the
 * activity class it names and brings it up. run() then takes the newest alert dialog and prints
 * its title, the policy text found through policyText, and the two button labels in brackets.
 * PrivacyActivityTest reuses launch and policyText, so changes here reach it too.
 */
package com.privinia.nativevn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on these machines, where Robolectric is its host: it does the launcher's part,
 * starting what the launch intent of com.privinia.nativevn names, and prints what the user sees.
 * Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static Activity launch() throws ClassNotFoundException {
        // The intent names whichever activity the merged manifest marks as launcher, so the test
        // follows the manifest, not a hard-coded class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.privinia.nativevn");
        // asSubclass throws ClassCastException if the launcher entry names a class that is not an
        // Activity.
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so a dialog shown during those steps
        // is already on screen when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The policy text, in the dialog's view: a layout holding a scroll view holding the text. */
    static CharSequence policyText(AlertDialog dialog) {
        // Both getChildAt(0) calls assume that exact nesting; any other layout throws
        // ClassCastException or gives null.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText();
    }

    @Test
    public void run() throws ClassNotFoundException {
        launch();
        // Gives null when no alert dialog was shown, and the lines below then fail.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(shadowOf(dialog).getTitle());
        System.out.println(policyText(dialog));
        System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
            + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
    }
}
