/*
 * Receives the ad SDK's callbacks for the banner and only writes them to the log under
 * MainActivity's tag, the error code as received.
 */
package com.syritor.AppLock;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Logs how the banner request ended.
 */
public class BannerAdListener extends AdListener {
    private final MainActivity activity;

    public BannerAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        Log.d(activity.logTag, "Banner loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w(activity.logTag, "Banner failed to load: " + errorCode);
    }
}
