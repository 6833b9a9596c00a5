/*
 * Shows the shared dialog layout with rating text and buttons; rate opens the store through a
 * market URI and records "bRate" in MyPrefsFile, while later just closes with the preference
 * untouched.
 */
package com.syritor.AppLock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks to rate the app. Rate opens its store page and sets "bRate" so it isn't asked again.
 */
public class DialogRate extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        ((TextView) findViewById(R.id.dialog_text)).setText(R.string.rate_text);
        ((Button) findViewById(R.id.dialog_ok)).setText(R.string.rate_button);
        ((Button) findViewById(R.id.dialog_cancel)).setText(R.string.later_button);
    }

    public void mOnClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            // Stored after the store is launched; apply writes it in the background.
            getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit().putBoolean("bRate", true).apply();
        }
        finish();
    }
}
