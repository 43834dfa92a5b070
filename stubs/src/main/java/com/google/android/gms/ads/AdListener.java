// Stand-in for the ad SDK's com.google.android.gms.ads.AdListener (the SDK is not available here).
package com.google.android.gms.ads;

/**
 * Ad event callbacks. Both methods do nothing; callers override the ones they need.
 */
public class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }

    /** Called when an ad could not be loaded. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
