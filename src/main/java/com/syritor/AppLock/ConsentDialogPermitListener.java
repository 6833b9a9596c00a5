/*
 * Forwards the consent dialog's permit press to MainActivity.requestConsentUpdate, which runs the
 * consent request from the activity that owns the dialog.
 */
package com.syritor.AppLock;

import android.content.DialogInterface;

/**
 * Permit button of the consent dialog: opens the consent form.
 */
public class ConsentDialogPermitListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public ConsentDialogPermitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestConsentUpdate();
    }
}
