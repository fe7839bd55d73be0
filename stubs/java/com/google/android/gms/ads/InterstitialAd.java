/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): a full-screen ad that never becomes loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Unlike the SDK, loads always fail via failLater and isLoaded stays false.
 */
public class InterstitialAd implements AdRequest.AdHolder {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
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

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing shows. */
    public void show() {
    }
}
