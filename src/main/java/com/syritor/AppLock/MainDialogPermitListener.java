/*
 * Permit button of MainActivity's dialog: repeats the notification permission request.
 */
package com.syritor.AppLock;

public class MainDialogPermitListener extends LoginPermitClickListener {

    public MainDialogPermitListener(MainActivity activity) {
        super(activity);
    }
}
