/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): an empty banner view that never fills, so it takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Unlike the SDK, loadAd ignores request and unit ID and always fails via failLater.
 */
public class AdView extends FrameLayout implements AdRequest.AdHolder {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(this);
    }

    public void destroy() {
        adListener = null;
    }
}
