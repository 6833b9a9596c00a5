/*
 * Dismisses whichever dialog it is attached to; the subclasses for the consent and main dialogs
 * reuse it unchanged.
 */
package com.syritor.AppLock;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel button of a dialog: closes it.
 */
public class LoginCancelClickListener implements DialogInterface.OnClickListener {

    public LoginCancelClickListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
