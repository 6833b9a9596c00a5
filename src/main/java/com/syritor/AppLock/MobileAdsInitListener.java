/*
 * Called once the ad SDK finishes starting up; it only writes a debug line under MainActivity's
 * log tag.
 */
package com.syritor.AppLock;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;

/**
 * Logs the end of the ad SDK's initialisation.
 */
public class MobileAdsInitListener implements MobileAds.OnInitializationCompleteListener {
    private final MainActivity activity;

    public MobileAdsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete() {
        Log.d(activity.logTag, "Mobile ads initialized");
    }
}
