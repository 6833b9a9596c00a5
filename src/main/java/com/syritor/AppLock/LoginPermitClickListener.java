/*
 * Asks the system again for permission to post notifications from the given activity; the answer
 * comes back to that activity's onRequestPermissionsResult carrying request code 102.
 */
package com.syritor.AppLock;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Permit button of the notification-permission rationale dialog: asks again under code 102.
 */
public class LoginPermitClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public LoginPermitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
    }
}
