/*
 * A handler on the main looper runs checkForeground every second once onStartCommand first
 * arrives; each run reads the last minute of usage events and passes the newest resumed app,
 * AppLock left out, to onForeground. onForeground acts only when the front app changes, and covers
 * a locked app with LockActivity unless it was unlocked and left less than the lockTimeout
 * option's seconds ago. unlockedPackage is the state shared with LockActivity: set there on the
 * right PIN, reset here in onCreate and each time a lock screen is shown.
 */
package com.syritor.AppLock;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import common.LockDatabaseHelper;

/**
 * Foreground service that checks once a second which app came to the front, and covers a locked
 * one with LockActivity.
 */
public class ServiceClass extends Service {
    /** Set by LockActivity after the right PIN: that app stays open while it is in front. */
    static String unlockedPackage;
    /**
     * Runs check on the main thread, the same thread as onStartCommand, so checking needs no
     * locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = this::checkForeground;
    /**
     * Guards against posting a second loop when the service is started again, e.g. by each alarm.
     */
    private boolean checking = false;
    /**
     * The last front app acted on; repeated reports of the same app are ignored until another app
     * comes to the front.
     */
    private String foregroundPackage;
    /**
     * Elapsed-realtime moment the unlocked app was left for another one, the start of its timeout.
     */
    private long leftTime;
    private LockDatabaseHelper lockDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new service instance starts with nothing unlocked, so every locked app asks for the
        // PIN again.
        unlockedPackage = null;
        lockDatabase = new LockDatabaseHelper(this);
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder("applock", NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.app_name)).build());
        // Runs in the foreground under notification 1; ContextCompat.startForegroundService
        // requires this call soon after the start.
        startForeground(1, new NotificationCompat.Builder(this, "applock")
                .setSmallIcon(R.drawable.icon_applock)
                .setContentTitle(getString(R.string.app_name)).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checking) {
            checking = true;
            handler.post(check);
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /** Takes the newest app brought to the front in the last minute; AppLock's own screens don't count. */
    private void checkForeground() {
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE))
                .queryEvents(now - 60 * 1000, now + 1);
        UsageEvents.Event event = new UsageEvents.Event();
        String frontPackage = null;
        // Events come oldest first, so the last match left in frontPackage is the newest resumed
        // app; e.g. Beta resumed and then Alpha gives Alpha.
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED
                    && !getPackageName().equals(event.getPackageName())) {
                frontPackage = event.getPackageName();
            }
        }
        if (frontPackage != null) onForeground(frontPackage);
        // Rescheduled on every run, even with no event, so the loop keeps going until onDestroy
        // removes it.
        handler.postDelayed(check, 1000);
    }

    private void onForeground(String packageName) {
        if (packageName.equals(foregroundPackage)) return;
        long now = SystemClock.elapsedRealtime();
        // Leaving the unlocked app starts its timeout, measured on elapsed realtime so clock
        // changes don't shift it.
        if (foregroundPackage != null && foregroundPackage.equals(unlockedPackage)) {
            leftTime = now;
        }
        foregroundPackage = packageName;
        // foregroundPackage is updated before this return, so switches to unlocked apps still
        // count as changes of the front app.
        if (!lockDatabase.isLocked(packageName)) return;
        int timeout = ((MyApp) getApplication()).secondsForOption(
                getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getInt("lockTimeout", 0));
        // Example: with an option worth 30 seconds, returning 10,000 ms after leaving skips the
        // lock, while 30,000 ms or later locks again; an option worth 0 always locks.
        if (packageName.equals(unlockedPackage) && now - leftTime < timeout * 1000L) return;
        // Clears the unlock before showing the screen, so only a new right PIN lets this app
        // through.
        unlockedPackage = null;
        // NEW_TASK is needed to start an activity from a service; the package extra tells
        // LockActivity which app it covers.
        startActivity(new Intent(this, LockActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("package", packageName));
    }

    @Override
    public void onDestroy() {
        // Stops the loop before the database it reads is closed.
        handler.removeCallbacks(check);
        lockDatabase.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
