/*
 * Ad stand-in: a full-screen ad. There is no ad network here, so loadAd fills the request at once
 * with a blank ad, and show() logs that the ad was shown and uses it up.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private final String mAdUnitId;
    private boolean mReady;

    public InterstitialAd(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        mReady = true;
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        Log.i(TAG, "Interstitial shown: " + mAdUnitId);
        mReady = false;
    }
}
