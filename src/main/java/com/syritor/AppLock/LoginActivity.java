/*
 * Runs first-time passcode setup: keypad taps append digits to passwordInput, the Next button
 * keeps an entry of four or more digits in savedPassword and switches to a confirm step, and Save
 * compares the second entry with it. On a match, Save writes Login_Check and the password to the
 * MyPrefsFile preferences, opens MainActivity and finishes. Alongside, onCreate and onResume check
 * usage-stats access, overlay drawing and, from Android 12, exact alarms, opening a
 * DialogPermission screen for each one missing. Once onResume has seen all three granted, on
 * Android 13 and later it asks for notification permission, through a rationale dialog when the
 * system advises one.
 */
package com.syritor.AppLock;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class LoginActivity extends Activity {

    private Button nextButton;
    private Button saveButton;
    private TextView promptText;
    private TextView inputView = null;
    private String pendingText = null;
    private boolean initialized = false;
    /**
     * Digits of the entry in progress; emptied after Next and after a failed confirmation.
     */
    private String passwordInput = "";
    /**
     * Entry kept from the Next step; Save compares the second entry against it.
     */
    private String savedPassword = "";
    /**
     * Static and public, so it holds the application object assigned in the latest onCreate.
     */
    public static MyApp app;
    /**
     * Latched results of the onResume checks; notificationGranted is set only from
     * onRequestPermissionsResult.
     */
    private boolean usageStatsGranted = false, overlayGranted = false, exactAlarmGranted = false, notificationGranted = false;
    RelativeLayout backgroundLayout;

    private void refreshInputView() {
        inputView.setText(passwordInput);
    }
    /**
     * The system check exists only from Android 12 (S); on older versions exact alarms need no
     * grant, so this returns true.
     */
    private boolean canScheduleExactAlarms() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms() : true;
    }
    /**
     * Not cancelable, so the user must tap permit or cancel; both listeners receive this activity.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setIcon(R.drawable.icon_applock);
        alertDialogBuilder.setMessage(R.string.permit_dialog);
        alertDialogBuilder
                .setPositiveButton(R.string.permit_text, new LoginPermitClickListener(this))
                .setNegativeButton(R.string.cancel_text, new LoginCancelClickListener(this));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads the usage-stats app-op for this app's uid; only MODE_ALLOWED counts, so MODE_DEFAULT
     * or MODE_IGNORED give false.
     */
    private boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Dispatches on the clicked view's id. Each digit key appends one character, so tapping 1, 2,
     * 3 shows "123"; entry length is not capped here.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.relative_1:
                passwordInput = passwordInput + "1";
                refreshInputView();
                break;
            case R.id.relative_2:
                passwordInput = passwordInput + "2";
                refreshInputView();
                break;
            case R.id.relative_3:
                passwordInput = passwordInput + "3";
                refreshInputView();
                break;
            case R.id.relative_4:
                passwordInput = passwordInput + "4";
                refreshInputView();
                break;
            case R.id.relative_5:
                passwordInput = passwordInput + "5";
                refreshInputView();
                break;
            case R.id.relative_6:
                passwordInput = passwordInput + "6";
                refreshInputView();
                break;
            case R.id.relative_7:
                passwordInput = passwordInput + "7";
                refreshInputView();
                break;
            case R.id.relative_8:
                passwordInput = passwordInput + "8";
                refreshInputView();
                break;
            case R.id.relative_9:
                passwordInput = passwordInput + "9";
                refreshInputView();
                break;
            case R.id.relative_0:
                passwordInput = passwordInput + "0";
                refreshInputView();
                break;
            case R.id.relative_delete:
                // Guards the empty case, where substring(0, -1) would throw.
                if (passwordInput.length() > 0) {
                    passwordInput = passwordInput.substring(0, passwordInput.length() - 1);
                    inputView.setText(passwordInput);
                }
                break;
            case R.id.btn_bottom:
                // At least four digits are needed: "123" shows the error toast, while "1234" hides
                // Next, shows Save and changes the prompt.
                if (passwordInput.length() > 3) {
                    nextButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    promptText.setText(R.string.password_again);
                } else {
                    Toast.makeText(this, getString(R.string.password_error_text), Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches: the entry moves into savedPassword and the next entry
                // starts empty.
                inputView.setText("");
                savedPassword = passwordInput;
                passwordInput = "";
                break;
            case R.id.btn_bottom_save:
                // Save on an empty entry does nothing.
                if (passwordInput.length() > 0) {
                    if (savedPassword.equals(passwordInput)) {
                        SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("Login_Check", true);
                        editor.putString("password", savedPassword);
                        // commit writes synchronously, so the values are stored before
                        // MainActivity starts.
                        editor.commit();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so back from MainActivity does not return
                        // to passcode setup.
                        this.finish();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Failed \n Please enter the password again", Toast.LENGTH_LONG);
                        toast.show();
                        // Only the confirm entry is cleared; savedPassword stays, so the user
                        // retries just the second entry.
                        passwordInput = "";
                        inputView.setText("");
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // The cast holds only if the manifest's application class is MyApp; otherwise it throws
        // ClassCastException.
        app = (MyApp) getApplication();
        backgroundLayout = findViewById(R.id.password_background);
        backgroundLayout.setBackgroundColor(app.backgroundColor);
        inputView = findViewById(R.id.password_input);
        nextButton = findViewById(R.id.btn_bottom);
        saveButton = findViewById(R.id.btn_bottom_save);
        nextButton.setVisibility(View.VISIBLE);
        promptText = findViewById(R.id.password_text);
        promptText.setVisibility(View.VISIBLE);
        int apiLevel = Build.VERSION.SDK_INT;
        // Each missing grant starts its own DialogPermission, so up to three can be stacked on
        // first launch.
        if (!hasUsageStatsPermission()) {
            startActivity(new Intent(this, DialogPermission.class));
        }
        if (!Settings.canDrawOverlays(this)) {
            Intent permissionIntent = new Intent(this, DialogPermission.class);
            startActivity(permissionIntent);
        }
        if (apiLevel >= Build.VERSION_CODES.S && !canScheduleExactAlarms()) {
            startActivity(new Intent(this, DialogPermission.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 102: notification permission request
        if (requestCode == 102) {
            // An interrupted request can deliver empty arrays, which counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notificationGranted = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int apiLevel = Build.VERSION.SDK_INT;
        // The granted flags are only ever set to true, never reset, within this instance.
        // onCreate has just asked for each missing permission, so only later resumes ask again.
        if (!hasUsageStatsPermission()) {
            if (initialized) startActivity(new Intent(this, DialogPermission.class));
        } else {
            usageStatsGranted = true;
        }
        if (!Settings.canDrawOverlays(this)) {
            Intent permissionIntent = new Intent(this, DialogPermission.class);
            if (initialized) startActivity(permissionIntent);
        } else {
            overlayGranted = true;
        }
        if (apiLevel >= Build.VERSION_CODES.S && !canScheduleExactAlarms()) {
            if (initialized) startActivity(new Intent(this, DialogPermission.class));
        } else {
            exactAlarmGranted = true;
        }
        initialized = true;
        // The notification request waits until the three other grants have been seen, so it is
        // never raised in the same pass that opens a DialogPermission screen.
        if (usageStatsGranted && overlayGranted && exactAlarmGranted) {
            if (apiLevel >= Build.VERSION_CODES.TIRAMISU) {
                boolean notificationPermissionMissing =
                        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED;
                if (notificationPermissionMissing) {
                    // True after an earlier denial: then the custom dialog explains first;
                    // otherwise the system prompt opens directly and reports back under 102 to
                    // onRequestPermissionsResult.
                    boolean shouldRationale =
                            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                    if (shouldRationale) {
                        showPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
                    }
                }
            }
        }
    }
}
