/*
 * Checks the prompts the app raises around MainActivity: the overlay-permission screen and its
 * result, the rate screen on the sixth launch, and the ad banner that waits for consent. Started
 * screens come from the application's shared queue, which opened drains, so each check sees only
 * starts since the last drain. The banner test runs on the consent and AdView stubs, whose answer
 * is kept in their own prefs file and so reaches a new MainActivity.
 */
package com.syritor.AppLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantAlarms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** Whether a screen of that class was started since the last call. */
    private boolean opened(Class<?> screen) {
        boolean opened = false;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Drains the whole queue, so other screens are dropped too; intents with no component,
            // such as the Settings or market ones, are skipped rather than failing on
            // getClassName.
            opened |= next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        }
        return opened;
    }

    @Test
    public void permissionScreenSendsToSettingsAndReportsTheGrant() {
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(DialogPermission.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // False here means LoginActivity started nothing besides the one screen popped above.
        assertFalse(opened(DialogPermission.class));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialogPermission.class.getName(), request.intent.getComponent().getClassName());
        // Unlike LoginActivity, MainActivity starts the screen for a result with request code 103,
        // which receiveResult answers below.
        assertEquals(103, request.requestCode);

        ActivityController<DialogPermission> controller = Robolectric.buildActivity(DialogPermission.class, request.intent).setup();
        DialogPermission dialog = controller.get();
        assertEquals(app.getString(R.string.permission_overlay), ((TextView) dialog.findViewById(R.id.dialog_text)).getText());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent settings = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.syritor.AppLock", settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming stands in for the return from Settings; with the grant now on, the
        // screen finishes with RESULT_OK.
        controller.pause().resume();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertFalse(MainActivity.stayOpen || MainActivity.permissionRequested);

        // Called only to empty the queue, so the check below sees just the new MainActivity's
        // starts.
        opened(DialogPermission.class);
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(opened(DialogPermission.class));
    }

    @Test
    public void ratePromptOpensOnTheSixthLaunchUntilRated() {
        // A stored count of 5 makes this MainActivity launch the sixth, the one that opens
        // DialogRate.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putInt("nRateCount", 5).apply();
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(opened(DialogRate.class));
        DialogRate rate = Robolectric.setupActivity(DialogRate.class);
        rate.findViewById(R.id.dialog_ok).performClick();
        // OK opens this app's store page through a market: URI.
        assertEquals("market://details?id=com.syritor.AppLock", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
        Robolectric.setupActivity(MainActivity.class);
        // Once rated, a later launch no longer opens the prompt.
        assertFalse(opened(DialogRate.class));
    }

    @Test
    public void bannerShowsOnlyAfterConsent() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        FrameLayout ads = main.findViewById(R.id.adView);
        View privacy = main.findViewById(R.id.main_btn_privacy_settings);
        assertEquals(0, ads.getChildCount());
        // No answer is stored yet, so the stub keeps ads disallowed and no AdView is added; it
        // always requires privacy options, so the button shows.
        assertEquals(View.VISIBLE, privacy.getVisibility());

        privacy.performClick();
        MainScreenTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The privacy button leads through two dialogs; answering the second with No leaves the
        // button shown and adds no banner.
        MainScreenTest.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("사용자가 동의를 하지 않았습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals(0, ads.getChildCount());

        privacy.performClick();
        MainScreenTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        MainScreenTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Yes to both dialogs adds an AdView carrying the banner_ad_unit_id string.
        assertEquals(main.getString(R.string.banner_ad_unit_id), ((AdView) ads.getChildAt(0)).getAdUnitId());

        // A fresh MainActivity reads the stored consent and adds the banner with no dialog
        // answered.
        main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((FrameLayout) main.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }
}
