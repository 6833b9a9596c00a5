/*
 * Walks the permissions AppLock needs in a fixed order: usage access, then drawing over other
 * apps, then exact alarms on Android 12 and later. The check runs in onResume, so after the user
 * returns from a settings screen it runs again and the dialog moves on to the next missing
 * permission or closes. settingsIntent holds the screen for the permission currently named and is
 * what the OK button opens.
 */
package com.syritor.AppLock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

/**
 * Names the first permission still missing and opens its settings screen. Once all are granted it
 * returns RESULT_OK with "permissionGranted" and closes.
 */
public class DialogPermission extends Activity {
    private Intent settingsIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The package URI points the overlay and alarm settings at this app; the usage access
        // settings take no URI.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int text;
        if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            text = R.string.permission_usage;
            settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        } else if (!Settings.canDrawOverlays(this)) {
            text = R.string.permission_overlay;
            settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !((AlarmManager) getSystemService(ALARM_SERVICE)).canScheduleExactAlarms()) {
            text = R.string.permission_alarm;
            settingsIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("permissionGranted", true));
            finish();
            return;
        }
        ((TextView) findViewById(R.id.dialog_text)).setText(text);
    }

    public void mOnClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            startActivity(settingsIntent);
        } else {
            finish();
        }
    }
}
