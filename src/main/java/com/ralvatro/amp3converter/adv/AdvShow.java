/*
 * Picks which network shows the next interstitial by comparing the best bids from the AdMob and
 * Unity waterfalls, after recording the show time and flagging the activity.
 */
package com.ralvatro.amp3converter.adv;

import android.os.SystemClock;

import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Log;

public class AdvShow {
    MainActivity activity;
    public boolean disable = false;

    public AdvShow(MainActivity activity) {
        this.activity = activity;
    }

    public void showInterstitial() {
        MainActivity.timeLastInterstitial = SystemClock.uptimeMillis();
        activity.interstitialLaunched = true;
        float bidAdmob = activity.waterfallAdmob.getBestBiddingInterstitialAdmob();
        float bidUnity = activity.waterfallUnity.getBestBiddingInterstitialUnity();
        Log.wtf("Ads", "Showing Unity Interstitial bidUnity->" +  bidUnity + " bidAdmob->" + bidAdmob);
        // Ties go to Unity: bids of 1.5 and 1.5 show Unity, while Unity 1.2 against AdMob 2.0
        // shows AdMob.
        if (bidUnity >= bidAdmob) activity.waterfallUnity.showBestInterstitial();
        else
            activity.waterfallAdmob.showBestInterstitial();
    }
}
