/*
 * Runs on each alarm delivery: it opens the lock database, counts the locked apps, and only when
 * at least one is locked starts the foreground service again through an action intent limited to
 * this package.
 */
package com.syritor.AppLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import common.LockDatabaseHelper;

/**
 * MainActivity's repeating alarm: starts ServiceClass again while any app is locked.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LockDatabaseHelper lockDatabase = new LockDatabaseHelper(context);
        if (lockDatabase.getLockedCount() > 0) {
            ContextCompat.startForegroundService(context,
                    new Intent("com.syritor.AppLock.ServiceClass").setPackage(context.getPackageName()));
        }
        // Closed on both paths, since a new helper is made for every broadcast.
        lockDatabase.close();
    }
}
