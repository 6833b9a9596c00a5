/*
 * Runs ServiceClass against Robolectric's usage-stats shadow. bringToFront adds a resume event for
 * a package and advances the main looper so the service's checks see it. It then reports which
 * package, if any, a started LockActivity was asked to cover. The tests follow a locked app
 * through cover, unlock, leave and return, and check that AlarmReceiver starts the service only
 * while some app is locked.
 */
package com.syritor.AppLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import common.LockDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Brings the app to the front, lets the service check, and returns the package it locked. */
    private String bringToFront(String packageName, Duration after) {
        // Advances the fake clock first, so the event comes that much after the previous switch.
        shadowOf(Looper.getMainLooper()).idleFor(after);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        // Two seconds of looper time are taken as enough for the service's scheduled check to run
        // and react.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getStringExtra("package");
    }

    private void unlock(String packageName) {
        Intent intent = new Intent(app, LockActivity.class).putExtra("package", packageName);
        PinTest.press(Robolectric.buildActivity(LockActivity.class, intent).setup().get(), "1234N");
    }

    @Test
    public void coversLockedAppsUntilTheTimeoutAfterLeaving() {
        // As if setup were done: PIN 1234 stored and the login flag set.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("Login_Check", true).putString("password", "1234").apply();
        new LockDatabaseHelper(app).setLocked("com.example.locked", true);
        Robolectric.buildService(ServiceClass.class).create().startCommand(0, 1);

        assertNull(bringToFront("com.example.open", Duration.ZERO));
        assertEquals("com.example.locked", bringToFront("com.example.locked", Duration.ZERO));
        unlock("com.example.locked");
        // Five seconds later, with no other app in between, the unlocked app stays uncovered.
        assertNull(bringToFront("com.example.locked", Duration.ofSeconds(5)));
        assertNull(bringToFront("com.example.open", Duration.ZERO));
        // With the default setting, returning straight after leaving covers it again.
        assertEquals("com.example.locked", bringToFront("com.example.locked", Duration.ZERO));

        unlock("com.example.locked");
        // Clicks the fifth row of the Settings list, the content's first child; after that, a
        // return a minute after leaving is not covered.
        ViewGroup setting = Robolectric.setupActivity(Setting.class).findViewById(android.R.id.content);
        ((ListView) setting.getChildAt(0)).performItemClick(null, 4, 4);
        assertNull(bringToFront("com.example.open", Duration.ZERO));
        assertNull(bringToFront("com.example.locked", Duration.ofMinutes(1)));
    }

    @Test
    public void alarmRestartsTheServiceOnlyWhileAppsAreLocked() {
        new AlarmReceiver().onReceive(app, new Intent());
        // With no app locked, the alarm starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        new LockDatabaseHelper(app).setLocked("com.example.locked", true);
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals("com.syritor.AppLock.ServiceClass", shadowOf(app).getNextStartedService().getAction());
    }
}
