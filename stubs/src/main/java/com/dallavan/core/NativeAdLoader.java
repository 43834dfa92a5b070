// Stand-in for the app maker's ad library class com.dallavan.core.NativeAdLoader (not available here).
package com.dallavan.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Native ad loader that loads nothing, so the container stays empty.
 */
public class NativeAdLoader {

    private NativeAdLoader() {
    }

    /** Loads nothing. */
    public void loadAd() {
    }

    /** Collects the ad settings; none of them is used. */
    public static class NativeAdBuilder {

        public NativeAdBuilder(Context context) {
        }

        public NativeAdBuilder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdBuilder setContainer(FrameLayout container) {
            return this;
        }

        public NativeAdBuilder setLayout(int layoutResId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}
