// Stand-in for the app maker's ad library class com.dallavan.core.InterstitialAdManager (not available here).
package com.dallavan.core;

import android.app.Activity;

/**
 * Interstitial ad manager that never loads or shows an ad.
 */
public class InterstitialAdManager {

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance(Activity activity) {
        return new InterstitialAdManager();
    }

    public InterstitialAdManager setEnabled(boolean enabled) {
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        return this;
    }

    /** Loads nothing. */
    public void loadAd() {
    }

    /** Shows nothing. */
    public void showAd() {
    }
}
