/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): a banner's size in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stores the size only; the SDK's getWidth and getHeight are absent here.
 */
public class AdSize {
    /** Full width, height chosen by the screen: -1 and -2 as in the SDK. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner is about a tenth as high as wide, between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 10)));
    }
}
