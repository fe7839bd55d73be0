/*
 * Scores and shows interstitials through seven UnityAds placements, ordered from floor 6 down to 1
 * and then common, using the same score scale as the AdMob waterfall. The class does not load
 * anything itself; it only asks UnityAds whether each placement is ready. Both methods walk the
 * placements top-down and stop at the first ready one.
 */
package com.ralvatro.amp3converter.adv;

import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Log;
import com.unity3d.ads.UnityAds;

public class WaterfallUnity {

    /**
     * Placement ids passed to UnityAds.isReady and UnityAds.show, one per floor.
     */
    private String commonPlacementId = "Int_Floor_Common_Amp3Converter";
    private String floor6PlacementId = "Int_Floor_6_Amp3Converter";
    private String floor5PlacementId = "Int_Floor_5_Amp3Converter";
    private String floor4PlacementId = "Int_Floor_4_Amp3Converter";
    private String floor3PlacementId = "Int_Floor_3_Amp3Converter";
    private String floor2PlacementId = "Int_Floor_2_Amp3Converter";
    private String floor1PlacementId = "Int_Floor_1_Amp3Converter";

    MainActivity activity;

    public WaterfallUnity(MainActivity activity) {

        this.activity = activity;
    }

    /**
     * Returns 40, 30, 20, 10, 1, 0.2 or 0 for the first ready placement from floor 6 down to
     * common, or -1 if none is ready. Example: with only floor 3 and common ready, the result is
     * 10.
     */
    public float getBestBiddingInterstitialUnity() {

        // An exception from isReady is treated as not ready, and the scan continues with the next
        // floor.
        try {

            if (UnityAds.isReady(floor6PlacementId)) {
                return 40;
            }
        } catch (Exception e) {

        }

        try {

            if (UnityAds.isReady(floor5PlacementId)) {
                return 30;
            }
        } catch (Exception e) {

        }

        try {

            if (UnityAds.isReady(floor4PlacementId)) {
                return 20;
            }
        } catch (Exception e) {

        }

        try {

            if (UnityAds.isReady(floor3PlacementId)) {
                return 10;
            }
        } catch (Exception e) {

        }

        try {

            if (UnityAds.isReady(floor2PlacementId)) {
                return 1;
            }
        } catch (Exception e) {

        }

        try {

            if (UnityAds.isReady(floor1PlacementId)) {
                return 0.2f;
            }
        } catch (Exception e) {

        }

        try {

            if (UnityAds.isReady(commonPlacementId)) {
                return 0;
            }
        } catch (Exception e) {

        }

        // Reached when no placement is ready.
        return -1;
    }

    /**
     * Shows the first ready placement, scanning in the same order as the score method, and shows
     * at most one ad per call.
     */
    public void showBestInterstitial() {

        try {

            if (UnityAds.isReady(floor6PlacementId)) {
                Log.wtf("Ads","Unity Interstitial show Floor 6");
                // Unlike the AdMob path, this method does not set the activity's
                // interstitialLaunched flag.
                UnityAds.show(activity, floor6PlacementId);
                return;
            }else{
                Log.wtf("Ads","Unity Interstitial not available Floor 6");
            }
        } catch (Exception e) {
        }

        try {

            if (UnityAds.isReady(floor5PlacementId)) {
                Log.wtf("Ads","Unity Interstitial show Floor 5");
                UnityAds.show(activity, floor5PlacementId);
                return;
            }else{
                Log.wtf("Ads","Unity Interstitial not available Floor 5");
            }
        } catch (Exception e) {
        }

        try {

            if (UnityAds.isReady(floor4PlacementId)) {
                Log.wtf("Ads","Unity Interstitial show Floor 4");
                UnityAds.show(activity, floor4PlacementId);
                return;
            }else{
                Log.wtf("Ads","Unity Interstitial not available Floor 4");
            }
        } catch (Exception e) {
        }

        try {

            if (UnityAds.isReady(floor3PlacementId)) {
                Log.wtf("Ads","Unity Interstitial show Floor 3");
                UnityAds.show(activity, floor3PlacementId);
                return;
            }else{
                Log.wtf("Ads","Unity Interstitial not available Floor 3");
            }
        } catch (Exception e) {
        }

        try {

            if (UnityAds.isReady(floor2PlacementId)) {
                Log.wtf("Ads","Unity Interstitial show Floor 2");
                UnityAds.show(activity, floor2PlacementId);
                return;
            }else{
                Log.wtf("Ads","Unity Interstitial not available Floor 2");
            }
        } catch (Exception e) {
        }

        try {

            if (UnityAds.isReady(floor1PlacementId)) {
                Log.wtf("Ads","Unity Interstitial show Floor 1");
                UnityAds.show(activity, floor1PlacementId);
                return;
            }else{
                Log.wtf("Ads","Unity Interstitial not available Floor 1");
            }
        } catch (Exception e) {
        }

        try {

            if (UnityAds.isReady(commonPlacementId)) {
                Log.wtf("Ads","Unity Interstitial show common");
                UnityAds.show(activity, commonPlacementId);
                return;
            }else{
                // When nothing is ready, the method only logs and returns without requesting any
                // load.
                Log.wtf("Ads","Unity Interstitial not available Common");
            }
        } catch (Exception e) {
        }
    }
}
