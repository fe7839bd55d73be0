/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which this build cannot fetch. No ad service is
 * reachable here: every load ends in onAdFailedToLoad, nothing is ever filled.
 */
package com.google.android.gms.ads;

/** Ad events; every callback does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
