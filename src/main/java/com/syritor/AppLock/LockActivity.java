/*
 * Keeps the typed PIN in passwordInput, which mOnClick edits one key at a time and mirrors into
 * inputView, and compares it with the stored "password" when the bottom button is pressed. A match
 * with lockedPackage set records that package in ServiceClass.unlockedPackage, which the service
 * reads to leave it open; otherwise a match opens MainActivity. Either result clears the typed
 * digits.
 */
package com.syritor.AppLock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's start and its lock screen. Without a stored PIN it hands on to LoginActivity. Started
 * by ServiceClass for a locked app (extra "package"), the right PIN uncovers that app; started by
 * the launcher, it opens MainActivity.
 */
public class LockActivity extends Activity {
    private TextView inputView;
    private String passwordInput = "";
    private String lockedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "Login_Check" marks that a PIN was set; until then this screen has nothing to compare
        // against.
        if (!getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("Login_Check", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_password);
        findViewById(R.id.password_background).setBackgroundColor(((MyApp) getApplication()).backgroundColor);
        inputView = findViewById(R.id.password_input);
        // Null when started from the launcher, which selects the MainActivity path in
        // checkPassword and leaves back at its default.
        lockedPackage = getIntent().getStringExtra("package");
    }

    public void mOnClick(View v) {
        if (v.getId() == R.id.btn_bottom) {
            checkPassword();
        } else if (v.getId() == R.id.relative_delete) {
            if (passwordInput.length() > 0) {
                // Drops the last digit; on an empty input delete does nothing.
                passwordInput = passwordInput.substring(0, passwordInput.length() - 1);
            }
        } else {
            // Every other key is a digit key labelled with its digit.
            passwordInput += ((Button) v).getText();
        }
        inputView.setText(passwordInput);
    }

    private void checkPassword() {
        String password = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("password", null);
        // equals on the typed text handles a missing password: null never matches, so no input
        // passes before a PIN is stored.
        if (passwordInput.equals(password)) {
            if (lockedPackage != null) {
                ServiceClass.unlockedPackage = lockedPackage;
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        } else {
            Toast.makeText(this, R.string.password_wrong, Toast.LENGTH_SHORT).show();
        }
        // Cleared after both outcomes, so a wrong try starts from empty; mOnClick then shows the
        // emptied field.
        passwordInput = "";
    }

    /** Over a locked app, back goes to the home screen rather than into the app. */
    @Override
    public void onBackPressed() {
        if (lockedPackage != null) {
            // NEW_TASK starts home as its own task, so the locked app is not shown once this
            // screen closes.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Still finishes this screen in both cases.
        super.onBackPressed();
    }
}
