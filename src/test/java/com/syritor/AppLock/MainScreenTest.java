/*
 * Drives MainActivity under Robolectric against three fake launcher apps: Beta installed at 3000,
 * Alpha at 1000 and gamma at 2000, with a lowercase label to show that the sort ignores case. One
 * test follows locking and unlocking apps through both lists and checks that the service and alarm
 * start and stop with the locked count; the other covers search, both sort orders, their survival
 * across a new activity, and the exit prompt. Permissions are faked through shadows before each
 * test.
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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers both a package, so getPackageInfo finds its install time, and a launcher
     * ResolveInfo, so queryIntentActivities lists it under the given label.
     */
    static void install(Application app, String packageName, String label, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.nonLocalizedLabel = label;
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    @Before
    public void installApps() {
        // Overlay and exact-alarm permissions start granted, so only what a test changes differs.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        install(app, "com.example.beta", "Beta", 3000);
        install(app, "com.example.alpha", "Alpha", 1000);
        install(app, "com.example.gamma", "gamma", 2000);
    }

    /**
     * Presses a button of the newest AlertDialog and idles the main looper, so work posted by the
     * click has run before the next assertion.
     */
    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Joins the labels in list order with spaces, so an ordering can be asserted as one string.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) names.append(((AppListAdapter.AppItem) list.getItemAtPosition(i)).label).append(' ');
        return names.toString().trim();
    }

    @Test
    public void lockingAppsKeepsServiceAndAlarmInStep() {
        // Overlay is denied first and granted only before the settings result arrives below.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView apps = main.findViewById(R.id.main_applist), locked = main.findViewById(R.id.main_lockapplist);
        assertEquals("Total : 3", text(main, R.id.app_totalcount));
        // Name order, ignoring case: Alpha, Beta, gamma.
        assertEquals("Alpha Beta gamma", names(apps));

        // Taps rows 0 and 1 of the name-sorted list, locking Alpha and Beta.
        apps.performItemClick(null, 0, 0);
        apps.performItemClick(null, 1, 0);
        assertEquals("Selected : 2", text(main, R.id.app_selectedcount));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_lock_list).getVisibility());
        // Grants overlay, then delivers the overlay settings result; the checks expect the service
        // started by its action and the alarm set.
        ShadowSettings.setCanDrawOverlays(true);
        Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.syritor.AppLock"));
        shadowOf(main).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals("com.syritor.AppLock.ServiceClass", shadowOf(app).getNextStartedService().getAction());
        assertTrue(main.isAlarmSet());

        // Opens the locked list, which holds the two locked apps in name order.
        main.findViewById(R.id.btn_lock_list).performClick();
        assertEquals("Alpha Beta", names(locked));
        // Tapping row 0 unlocks Alpha and removes it from the locked list.
        locked.performItemClick(null, 0, 0);
        assertEquals("Beta", names(locked));
        // Back returns to the full list, where one app, Beta, is still locked.
        main.onBackPressed();
        assertEquals("Selected : 1", text(main, R.id.app_selectedcount));
        assertEquals(View.VISIBLE, apps.getVisibility());

        // Row 1 of the full list is Beta; unlocking it leaves no app locked, and the service and
        // alarm are expected to stop.
        apps.performItemClick(null, 1, 0);
        assertEquals("Selected : 0", text(main, R.id.app_selectedcount));
        assertEquals("com.syritor.AppLock.ServiceClass", shadowOf(app).getNextStoppedService().getAction());
        assertFalse(main.isAlarmSet());
    }

    @Test
    public void searchSortAndExit() {
        // checkActivities makes starting an activity with no matching ResolveInfo throw, so the
        // battery-optimisation settings intent is registered below and notification posting is
        // granted in advance.
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), new ResolveInfo());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView apps = main.findViewById(R.id.main_applist);
        main.findViewById(R.id.main_btn_dellist).performClick();
        ((EditText) main.findViewById(R.id.search_input)).setText("AMM");
        // Lowercased, "AMM" matches only gamma.
        assertEquals("gamma", names(apps));
        // Clearing the search shows all three apps again.
        main.findViewById(R.id.btn_clear).performClick();
        assertEquals(3, apps.getCount());

        main.findViewById(R.id.btn_listview_orderby).performClick();
        // Negative is install date, newest first: Beta at 3000, gamma at 2000, Alpha at 1000.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Beta gamma Alpha", names(apps));
        main.finish();
        // A new activity reads the stored sortOrder, so the date order remains.
        main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Beta gamma Alpha", names(main.findViewById(R.id.main_applist)));
        main.findViewById(R.id.btn_listview_orderby).performClick();
        // Positive restores name order.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Alpha Beta gamma", names(main.findViewById(R.id.main_applist)));

        // Back asks whether to leave; yes finishes the activity.
        main.onBackPressed();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
