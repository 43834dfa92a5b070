// Stand-in for the ad SDK's com.google.android.gms.ads.AdRequest (the SDK is not available here).
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing, since no ad is ever fetched.
 */
public class AdRequest {

    /** Makes an AdRequest. */
    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
