/*
 * Main screen of the lock app: two AppListAdapter lists show all apps and those whose items are
 * marked locked, and updateListState starts the lock service plus a five-minute repeating
 * AlarmReceiver broadcast when the selected count becomes non-zero, stopping both when it drops to
 * zero. Ads follow ConsentManager: its info and form callbacks decide whether MobileAds is
 * initialized, whether a banner loads and whether the privacy button shows, with atomic flags so
 * initialization and the layout-driven load each run once. onCreate also asks for
 * battery-optimization exemption and for notification, usage-stats, overlay and exact-alarm
 * grants. The static stayOpen and permissionRequested flags, checked in onStart and onStop, decide
 * whether leaving the screen finishes the activity.
 */
package com.syritor.AppLock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import common.ConsentManager;
import common.ExitPromptController;
import common.LockDatabaseHelper;
import consent.ConsentFormError;

public class MainActivity extends Activity {
    /**
     * Static view and adapter references are shared by every instance and reassigned by each
     * onCreate.
     */
    static TextView selectedCountView, totalCountView;
    private static ListView appListView, lockedListView;
    static AppListAdapter appAdapter, lockedAdapter;
    /**
     * When false, onStop finishes the activity; onStart resets it to false unless
     * permissionRequested is set.
     */
    static boolean stayOpen = false;
    /**
     * Set when onCreate opens a permission screen; cleared only when DialogPermission returns
     * RESULT_OK under request code 103.
     */
    public static boolean permissionRequested = false;
    /**
     * Set when consent reports privacy options are required; nothing here clears it.
     */
    public static boolean consentRequired = false;
    private AlarmManager alarmManager;
    /**
     * Broadcast to AlarmReceiver built once in onCreate; scheduleAlarm and cancelAlarm both use
     * this same PendingIntent, which lets the cancel match the schedule.
     */
    private PendingIntent alarmIntent;
    PackageManager packageManager;
    private View loadingView;
    EditText searchInput;
    LinearLayout searchContainer;
    ExitPromptController exitHandler;
    Intent serviceIntent;
    public static Context appContext;
    private AdView adView;
    String logTag = "AppLock GDPR";
    private ConsentManager consentManager;
    Button privacyButton;
    private FrameLayout adContainer;
    LinearLayout downMenu = null;
    ImageButton settingButton = null, deleteListButton = null, orderByButton = null, lockListButton = null;
    boolean isLoading = false;
    int counter = 0;
    LockDatabaseHelper lockDatabase = null;
    /**
     * Tracks whether the lock service is started, seeded in onCreate from the running-service
     * scan; updateListState uses it so starts and stops happen only when the selection crosses
     * zero.
     */
    boolean serviceRunning = false;
    /**
     * Keeps MobileAds.initialize to one call even though onCreate and the consent callback both
     * reach initMobileAds.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Set by the first layout of the ad container; initMobileAds reads it to load a banner that
     * loadAdsOnce could not load before consent allowed ads.
     */
    private AtomicBoolean adsRequested = new AtomicBoolean(false);

    /**
     * getAndSet returns the old value: the first call sees false, stores true and goes on; every
     * later layout pass sees true and returns. Without consent nothing loads here, and
     * initMobileAds can load it later through adsRequested.
     */
    private void loadAdsOnce() {
        boolean first = !adsRequested.getAndSet(true);
        if (!first) return;
        if (consentManager.canRequestAds()) {
            loadBannerAd();
        }
    }

    /**
     * A form error ends here with nothing shown. Otherwise a banner loads if consent now allows
     * ads; if not, a toast appears and the privacy button is made visible.
     */
    private void onConsentFormDismissed(final ConsentFormError formError) {
        if (formError != null) {
            return;
        }
        if (consentManager.canRequestAds()) {
            loadBannerAd();
        } else {
            Toast.makeText(this, "사용자가 동의를 하지 않았습니다.", Toast.LENGTH_SHORT).show();
            privacyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call creates a new AdView and replaces whatever the container held, so repeated calls
     * leave one banner. The size comes from getAdSize, which uses the real container width only
     * once the container has been laid out.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.setAdSize(getAdSize());
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new BannerAdListener(this));
    }
    /**
     * Counts launches in nRateCount. Unless bRate is set, a stored count above 4 opens DialogRate:
     * stored 4 gives no dialog and becomes 5, and the next launch sees 5 and shows it. installTime
     * is overwritten with the current time on each call.
     */
    private void recordLaunch() {
        Date now = new Date(System.currentTimeMillis());
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean rated = sharedPref.getBoolean("bRate", false);
        int launches = sharedPref.getInt("nRateCount", 0);
        if (!rated) {
            if (launches > 4) {
                startActivity(new Intent(this, DialogRate.class));
                MainActivity.stayOpen = true;
            }
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("installTime", now.getTime());
        editor.putInt("nRateCount", launches + 1);
        editor.commit();
    }
    /**
     * Formats epoch milliseconds as year-month-day in the default time zone; 0 gives 1970-01-01
     * under UTC.
     */
    final String formatDate(long millis) {
        Date date = new Date(millis);
        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormatter.format(date);
    }
    /**
     * With true, marks loading and shows the loading view. With false, it refreshes the counts and
     * reacts to the selection: going from zero to, say, 3 selected while serviceRunning is false
     * requests overlay permission, schedules the alarm and sets serviceRunning; dropping back to 0
     * stops the service and cancels the alarm if AlarmPrefs says it is set.
     */
    void updateListState(boolean isLoading) {
        if (isLoading) {
            this.isLoading = true;
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            totalCountView.setText("Total : " + appListView.getCount());
            this.isLoading = false;
            if (appAdapter.getSelectedCount() != 0) {
                selectedCountView.setText("Selected : " + appAdapter.getSelectedCount());
                if (!serviceRunning) {
                    requestOverlayPermission();
                    // serviceRunning becomes true even while the overlay settings screen is
                    // pending, so this branch does not run again for later non-zero counts.
                    serviceRunning = true;
                    scheduleAlarm();
                }
            } else {
                selectedCountView.setText("Selected : 0");
                if (serviceRunning) {
                    stopService(serviceIntent);
                    serviceRunning = false;
                    if(isAlarmSet())
                        cancelAlarm();
                }
            }
            // Also rewrites the selected text and sets the lock-list button's visibility.
            updateSelectedCount();
        }
    }
    final void scheduleAlarm() {
        // 1000*60*5 is 300000 ms, five minutes. The first alarm is due at the current time, and
        // RTC_WAKEUP wakes the device for each one.
        long interval = 1000*60*5;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                interval, alarmIntent);
        // AlarmPrefs keeps the flag across process restarts for isAlarmSet.
        SharedPreferences.Editor editor = getSharedPreferences("AlarmPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("AlarmSet", true);
        editor.apply();
    }
    /**
     * updateListState(false) runs after reload, so the counts it writes come from the refreshed
     * adapter.
     */
    private void refreshAppList() {
        updateListState(true);
        appAdapter.reload();
        appAdapter.notifyDataSetChanged();
        updateListState(false);
    }
    final void cancelAlarm() {
        // Before onCreate assigns alarmManager nothing is cancelled and the flag is left as it
        // was.
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
            SharedPreferences.Editor editor = getSharedPreferences("AlarmPrefs", MODE_PRIVATE).edit();
            editor.putBoolean("AlarmSet", false);
            editor.apply();
        }
    }
    private boolean canScheduleExactAlarms() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms() : true;
    }
    final boolean isAlarmSet() {
        // Reports the flag last written by scheduleAlarm or cancelAlarm, not the AlarmManager
        // state; false when never written.
        return getSharedPreferences("AlarmPrefs", MODE_PRIVATE).getBoolean("AlarmSet", false);
    }
    private boolean canDrawOverlays() {
        return Settings.canDrawOverlays(this);
    }
    private boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
    private void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setIcon(R.drawable.icon_applock);
        alertDialogBuilder.setMessage(R.string.permit_dialog);
        alertDialogBuilder
                .setPositiveButton(R.string.permit_text, new MainDialogPermitListener(this))
                .setNegativeButton(R.string.cancel_text, new MainDialogCancelListener(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    final void showConsentDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setIcon(R.drawable.icon_applock);
        alertDialogBuilder.setMessage(R.string.permit_dialog);
        alertDialogBuilder
                .setPositiveButton(R.string.permit_text, new ConsentDialogPermitListener(this))
                .setNegativeButton(R.string.cancel_text, new ConsentDialogCancelListener(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Converts pixel width to dp for the adaptive banner: a 1080 px container at density 2.625
     * gives 411 dp after truncation. Before layout the container reports width 0, so the screen
     * width is used instead.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    final boolean checkUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
    private void initMobileAds() {
        // getAndSet lets only the first call initialize. If the ad container already had its first
        // layout, the banner is loaded now, because loadAdsOnce will not try again.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this, new MobileAdsInitListener(this));
        if (adsRequested.get()) {
            loadBannerAd();
        }
    }
    /**
     * True when the user has exempted this package from battery optimizations.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        String packageName = context.getPackageName();
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by class name against ServiceClass.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceClass.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    private void onConsentInfoUpdated(final ConsentFormError consentError) {
        // Update errors are only logged; the method carries on with whatever consent state
        // ConsentManager reports.
        if (consentError != null) {
            Log.w(
                    logTag, String.format("%s: %s", consentError.getCode(), consentError.getMessage())
            );
        }
        if (consentManager.canRequestAds()) {
            initMobileAds();
        }
        // The privacy button stays visible only when privacy options are required and ads are
        // still not allowed; every other case hides it.
        if (consentManager.isPrivacyOptionsRequired()) {
            consentRequired = true;
            if (!consentManager.canRequestAds()) {
                privacyButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        privacyButton.setVisibility(View.GONE);
    }
    public void requestConsentUpdate() {
        // The dismissal result goes to onConsentFormDismissed.
        consentManager.showConsentForm(this, formError -> onConsentFormDismissed(formError));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        adContainer = findViewById(R.id.adView);
        privacyButton = findViewById(R.id.main_btn_privacy_settings);
        // appContext holds this activity statically and is used below to start the
        // battery-optimization screen.
        appContext = this;
        consentManager = ConsentManager.getInstance(getApplicationContext());
        // The update answers asynchronously, so canRequestAds is also checked at once, letting ads
        // initialize before the callback when consent already allows them.
        consentManager.requestConsentInfoUpdate(this, formError -> onConsentInfoUpdated(formError));
        if (consentManager.canRequestAds()) {
            initMobileAds();
        }
        // The listener fires on every layout pass and is never removed; loadAdsOnce lets only the
        // first one act.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> loadAdsOnce()
        );
        privacyButton.setOnClickListener(new PrivacySettingsClickListener(this));
        recordLaunch();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        // Request code 0 and FLAG_UPDATE_CURRENT keep one PendingIntent for AlarmReceiver;
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12.
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        lockDatabase = new LockDatabaseHelper(this);
        loadingView = findViewById(R.id.loading_container);
        appListView = findViewById(R.id.main_applist);
        lockedListView = findViewById(R.id.main_lockapplist);
        selectedCountView = findViewById(R.id.app_selectedcount);
        totalCountView = findViewById(R.id.app_totalcount);
        searchInput = findViewById(R.id.search_input);
        searchContainer = findViewById(R.id.linear_addressInput);
        downMenu = findViewById(R.id.main_downmenu1);
        settingButton = findViewById(R.id.main_btn_setting);
        deleteListButton = findViewById(R.id.main_btn_dellist);
        orderByButton = findViewById(R.id.btn_listview_orderby);
        lockListButton = findViewById(R.id.btn_lock_list);
        lockedListView.setVisibility(View.GONE);
        // The action intent is made explicit with setPackage, since Android 5 and later reject
        // implicit intents for starting services.
        serviceIntent = new Intent("com.syritor.AppLock.ServiceClass");
        serviceIntent.setPackage("com.syritor.AppLock");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean notificationPermissionMissing =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED;
            if (notificationPermissionMissing) {
                boolean shouldRationale =
                        shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                if (shouldRationale) {
                    showPermissionDialog();
                } else {
                    // 102: notification permission request
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
                }
            }
        }
        // A service already running from an earlier session sets serviceRunning, so
        // updateListState does not start it a second time.
        if (isServiceRunning()) {
            serviceRunning = true;
        }
        appAdapter = new AppListAdapter(this, this);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(new AppListItemClickListener(this));
        lockedAdapter = new AppListAdapter(this, this);
        lockedListView.setAdapter(lockedAdapter);
        lockedListView.setOnItemClickListener(new LockedAppItemClickListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        // isLoading starts false, so a fresh instance always loads the list here.
        if (!isLoading) {
            refreshAppList();
        }
        exitHandler = new ExitPromptController(this, this);
        // Tries the request for this package first. If that throws, for example when no activity
        // handles it, it falls back to the battery optimization settings list.
        if (!isIgnoringBatteryOptimizations(appContext)) {
            try {
                Intent batteryIntent = new Intent();
                batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:" + getPackageName()));
                appContext.startActivity(batteryIntent);
            } catch (Exception e) {
                Intent batteryIntent = new Intent();
                batteryIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                appContext.startActivity(batteryIntent);
            }
        }
        // 103: permission dialog request
        if (!checkUsageStatsPermission()) {
            Intent permissionIntent = new Intent(this, DialogPermission.class);
            permissionIntent.putExtra("Package", true);
            startActivityForResult(permissionIntent, 103);
            permissionRequested = true;
            stayOpen = true;
        }
        if (!canDrawOverlays()) {
            Intent permissionIntent = new Intent(this, DialogPermission.class);
            permissionIntent.putExtra("Package", true);
            startActivityForResult(permissionIntent, 103);
            permissionRequested = true;
            stayOpen = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !canScheduleExactAlarms()) {
            startActivity(new Intent(this, DialogPermission.class));
            permissionRequested = true;
            stayOpen = true;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Coming back to the foreground drops stayOpen unless a permission request is still
        // pending, so the next onStop finishes the activity.
        if (!permissionRequested)
            stayOpen = false;
    }
    @Override
    public void onStop() {
        // Leaving with stayOpen false finishes the activity; opening Setting from mOnClick sets no
        // flag, so unless a permission request is pending that also finishes this screen.
        if (!stayOpen)
            this.finish();
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Releases the database helper and the banner when the activity goes away.
        if (lockDatabase != null)
        {lockDatabase.close();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    void startLockService() {
        // From Android 8 (O) the service is started with startForegroundService; older versions
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from DialogPermission under 103 clears both flags, so onStart no longer
        // keeps the activity open.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            data.getBooleanExtra("permissionGranted", false);
            permissionRequested = false;
            stayOpen = false;
        }
        // 101: back from the overlay settings; the screen reports no result, so check the grant.
        if (requestCode == 101 && Settings.canDrawOverlays(this)) {
            startLockService();
        }
    }
    /**
     * The service is started only when overlay permission is already granted. Otherwise the user
     * is sent to the system overlay settings under code 101, and onActivityResult starts it there.
     */
    public void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            // 101: overlay permission request
            startActivityForResult(overlayIntent, 101);
        } else {
            startLockService();
        }
    }
    /**
     * The lock-list button appears only while at least one app is selected.
     */
    public void updateSelectedCount() {
        if (appAdapter.getSelectedCount() != 0) {
            selectedCountView.setText("Selected : " + appAdapter.getSelectedCount());
            lockListButton.setVisibility(View.VISIBLE);
        } else {
            selectedCountView.setText("Selected : 0");
            lockListButton.setVisibility(View.GONE);
        }

    }
    @SuppressLint("NewApi")
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                searchInput.setText("");
                break;
            case R.id.btn_close:
            case R.id.main_btn_dellist:
                if (searchContainer.getVisibility() == View.GONE) {
                    searchContainer.setVisibility(View.VISIBLE);
                    downMenu.setVisibility(View.GONE);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, 0);
                } else {
                    searchContainer.setVisibility(View.GONE);
                    downMenu.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    searchInput.setText("");
                }
                updateSelectedCount();
                return;
            case R.id.main_btn_setting:
                startActivity(new Intent(this, Setting.class));
                break;
            case R.id.btn_listview_orderby:
                Dialog dialog = new SortOrderDialog(this, this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.btn_lock_list:
                if (lockedListView.getVisibility() == View.GONE) {
                    appListView.setVisibility(View.GONE);
                    lockListButton.setImageResource(R.drawable.navigation_cancel);
                    settingButton.setVisibility(View.GONE);
                    deleteListButton.setVisibility(View.GONE);
                    orderByButton.setVisibility(View.GONE);
                    lockedListView.setVisibility(View.VISIBLE);
                    // The locked list is rebuilt on each opening from appAdapter items whose
                    // locked field is true; the same item objects are shared between both
                    // adapters.
                    if (lockedAdapter.items != null) {
                        lockedAdapter.items.clear();
                    }
                    for (int i = 0; i < appAdapter.getCount(); i++) {
                        if (appAdapter.items.get(i).locked) {
                            lockedAdapter.items.add(appAdapter.items.get(i));
                        }
                    }
                    lockedAdapter.notifyDataSetChanged();
                } else {
                    lockedListView.setVisibility(View.GONE);
                    appListView.setVisibility(View.VISIBLE);
                    lockListButton.setImageResource(R.drawable.icon_lock_green);
                    settingButton.setVisibility(View.VISIBLE);
                    deleteListButton.setVisibility(View.VISIBLE);
                    orderByButton.setVisibility(View.VISIBLE);
                    // Closing reloads the full list from the adapter before it shows again.
                    appAdapter.reload();
                    appAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back closes the locked list first, then the search bar, and only then shows the exit
        // prompt; the selected count is refreshed in every case.
        if (lockedListView.getVisibility() == View.VISIBLE) {
            lockedListView.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
            lockListButton.setImageResource(R.drawable.icon_lock_green);
            settingButton.setVisibility(View.VISIBLE);
            deleteListButton.setVisibility(View.VISIBLE);
            orderByButton.setVisibility(View.VISIBLE);
            appAdapter.reload();
            appAdapter.notifyDataSetChanged();
        } else if (searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            downMenu.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.setText("");
        } else
            exitHandler.show();
        updateSelectedCount();

    }
}
