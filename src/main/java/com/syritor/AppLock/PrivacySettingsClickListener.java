/*
 * Click handler for the privacy button that hands over to MainActivity.showConsentDialog, so the
 * consent question is asked again from the main screen.
 */
package com.syritor.AppLock;

import android.view.View;

/**
 * The privacy button: asks again for ad consent.
 */
public class PrivacySettingsClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public PrivacySettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showConsentDialog();
    }
}
