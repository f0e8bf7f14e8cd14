/*
 * Checks the consent gate of the launcher activity in four runs: first launch shows a dialog that
 * Back cannot close, accepting stores a flag and hands over to UnityPlayerActivity, declining
 * finishes without storing anything, and a stored flag skips the dialog entirely. Each test starts
 * from the manifest's launch intent through Launch.launch, with Robolectric giving every test
 * fresh preferences and dialog state, so the tests share no state with each other.
 */
package com.privinia.nativevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The four jobs of ../shared/JOBS.md, each started from the manifest's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /**
     * This key and the preferences file name in prefs() must match what the activity writes, or
     * the accept and returning-user tests fail.
     */
    private static final String KEY = "privacy_accepted_android_native_v1";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
            .getSharedPreferences("PriviNiaNativeVN_Privacy", Context.MODE_PRIVATE);
    }

    /**
     * Passes only when the started intent targets UnityPlayerActivity, carries
     * FLAG_ACTIVITY_CLEAR_TOP, resolves through the package manager (so the manifest declares it)
     * and the launching activity has called finish.
     */
    private static void assertStartsUnity(Activity activity) {
        // Gives null if nothing was started, and the next line then throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNotNull(activity.getPackageManager().resolveActivity(next, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsTheDialogThatBackCannotClose() throws Exception {
        Activity activity = Launch.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策 / 第三方 SDK 情况说明", shadowOf(dialog).getTitle());
        assertEquals("同意并进入", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("不同意并退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The policy points to a third-party SDK section after it, as the title does.
        String text = Launch.policyText(dialog).toString();
        // The search for the SDK name starts at the contact heading, so the name must appear at or
        // after that heading.
        assertTrue(text.indexOf("TapADN SDK", text.indexOf("九、联系我们")) > 0);
        // Back on the dialog must leave it showing, so the user can only leave through one of the
        // two buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        Window window = activity.getWindow();
        // The activity must request no title bar and a fullscreen window.
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void acceptStoresConsentAndStartsUnity() throws Exception {
        Activity activity = Launch.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(prefs().getBoolean(KEY, false));
        assertFalse(dialog.isShowing());
        assertStartsUnity(activity);
    }

    @Test
    public void declineLeavesAndStoresNothing() throws Exception {
        Activity activity = Launch.launch();
        ShadowAlertDialog.getLatestAlertDialog()
            .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work queued on the main looper, so a finish posted by the click has happened before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // contains rather than getBoolean, so a stored false would also fail the test.
        assertFalse(prefs().contains(KEY));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void returningUserGoesStraightToUnity() throws Exception {
        // commit writes synchronously, so the flag is stored before the activity reads it at
        // launch.
        prefs().edit().putBoolean(KEY, true).commit();
        Activity activity = Launch.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStartsUnity(activity);
    }
}
