// Stand-in for the ad SDK's ad size class com.google.android.gms.ads.d (the SDK is not available here).
package com.google.android.gms.ads;

/**
 * An ad size. No ad is drawn here, so it holds no dimensions.
 */
public final class d {
    /** The standard banner size. */
    public static final d c = new d();

    private d() {
    }
}
