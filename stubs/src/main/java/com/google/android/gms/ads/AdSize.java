// Stand-in for the ad SDK's com.google.android.gms.ads.AdSize (the SDK is not available here).
package com.google.android.gms.ads;

/**
 * An ad size. No ad is drawn here, so it holds no dimensions.
 */
public final class AdSize {
    /** The standard banner size. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
