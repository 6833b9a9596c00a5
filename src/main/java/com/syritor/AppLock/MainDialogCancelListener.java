/*
 * Cancel button of MainActivity's dialog, dismissing it like its parent.
 */
package com.syritor.AppLock;

public class MainDialogCancelListener extends LoginCancelClickListener {

    public MainDialogCancelListener(MainActivity activity) {
        super(activity);
    }
}
