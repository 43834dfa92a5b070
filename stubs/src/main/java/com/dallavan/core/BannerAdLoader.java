// Stand-in for the app maker's ad library class com.dallavan.core.BannerAdLoader (not available here).
package com.dallavan.core;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * Banner ad loader that loads nothing, so the banner container stays empty.
 */
public class BannerAdLoader {

    private BannerAdLoader() {
    }

    public static BannerAdLoader create(Context context, View container) {
        return new BannerAdLoader();
    }

    public BannerAdLoader setAdSize(AdSize adSize) {
        return this;
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    /** Loads nothing. */
    public void load() {
    }
}
