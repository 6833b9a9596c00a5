/*
 * Cancel button of the consent dialog: inherits the plain dismiss.
 */
package com.syritor.AppLock;

public class ConsentDialogCancelListener extends LoginCancelClickListener {

    public ConsentDialogCancelListener(MainActivity activity) {
        super(activity);
    }
}
