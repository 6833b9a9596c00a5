/*
 * Drives the PIN screens through Robolectric. A launch with nothing stored closes LockActivity and
 * opens LoginActivity, where the PIN is entered twice and saved. A second launch then keeps
 * LockActivity open and checks the PIN. The prefs and the started-activity queue carry over
 * between the two launches, so the queue is cleared in between; ServiceTest reuses press.
 */
package com.syritor.AppLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Presses the keys: digits, D (delete), N (next or OK), S (save). */
    static void press(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // Maps each key to a view id name, e.g. '7' to "relative_7"; any other letter also
            // becomes "relative_" plus itself, for which getIdentifier gives 0, so no view is
            // found and the click fails.
            String id = key == 'D' ? "relative_delete" : key == 'N' ? "btn_bottom" : key == 'S' ? "btn_bottom_save" : "relative_" + key;
            activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        }
    }

    private Activity launch() {
        // The launcher's intent starts LockActivity as the home screen would, with no "package"
        // extra, unlike ServiceTest's unlock.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(LockActivity.class, launch).setup().get();
    }

    private String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchSetsUpThePinAndLaterLaunchesAskForIt() {
        // Without the overlay grant PromptTest sees LoginActivity start DialogPermission; granting
        // both keeps such prompts out of the queue nextScreen reads.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Activity lock = launch();
        assertTrue(lock.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen(lock));

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        press(login, "123N");
        assertEquals(context.getString(R.string.password_error_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.btn_bottom_save).getVisibility());
        // 12345, then D drops the 5 and N accepts 1234 and asks for it again; 9999 then does not
        // match, and S reports the failure.
        press(login, "12345DN9999S");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed"));
        assertFalse(login.isFinishing());
        press(login, "1234S");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        assertEquals("1234", context.getSharedPreferences("MyPrefsFile", 0).getString("password", null));
        shadowOf(login).clearNextStartedActivities();

        lock = launch();
        assertFalse(lock.isFinishing());
        press(lock, "4321N");
        assertEquals(context.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(lock));
        press(lock, "1234N");
        assertEquals(MainActivity.class.getName(), nextScreen(lock));
    }
}
