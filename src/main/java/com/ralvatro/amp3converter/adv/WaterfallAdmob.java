/*
 * Picks and shows AdMob interstitials through a price-ordered waterfall of seven ad units: floors
 * 6 down to 1, then a common unit. The constructor builds one shared AdRequest and creates every
 * unit, then loads floor 6. When a floor fails to load, its listener loads the next lower floor,
 * so a single load cascades down to the common unit. The two public methods read the floors in the
 * same top-down order: getBestBiddingInterstitialAdmob scores the highest loaded floor, and
 * showBestInterstitial shows it. After an ad is closed, that unit reloads itself.
 */
package com.ralvatro.amp3converter.adv;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Log;

public class WaterfallAdmob {

    /**
     * Each floor field is replaced by a new, unloaded instance whenever its create method runs,
     * including from the catch blocks below.
     */
    private InterstitialAd floor1Interstitial;
    private InterstitialAd floor2Interstitial;
    private InterstitialAd floor3Interstitial;
    private InterstitialAd commonInterstitial;
    private InterstitialAd floor4Interstitial;
    private InterstitialAd floor5Interstitial;
    private InterstitialAd floor6Interstitial;
    /**
     * Shared by every loadAd call in this class, including the listener callbacks, so it must be
     * built before any unit loads.
     */
    private AdRequest adRequest;

    /**
     * Device ids passed to the request builder in buildAdRequest.
     */
    String testDeviceOne = "87147849333A417BA98D16FE59975E4B";
    String testDeviceTwo = "9CF70DB4770E3FE938073B73749E2421";
    String testDeviceThree = "8FF11F5A480ADC18292FCAB85DA6E412";
    String testDeviceFour = "43A6ACF6E8AE46FB4C9F0F6FE52708C2";
    String testDeviceFive = "A6D24B7BF8F6E892319702CBFCA0ABAB";
    String testDeviceSix = "9B5E78C653A075079DA7ED3ED6DBA36A";
    String testDeviceSeven = "01D034C4574C0350B0FA813F3353A1CF";
    public String HUAWEI_TEST_DEVICE_RELEASE = "5E69CB481FE9CC74B150DB12738D4344";

    /**
     * Unit ids, one per floor, applied when the matching create method builds its InterstitialAd.
     */
    private String commonAdUnitId = "YOUR_ADMOB_COMMON_AD_UNIT_ID";
    private String floor6AdUnitId = "YOUR_ADMOB_FLOOR_6_AD_UNIT_ID";
    private String floor5AdUnitId = "YOUR_ADMOB_FLOOR_5_AD_UNIT_ID";
    private String floor4AdUnitId = "YOUR_ADMOB_FLOOR_4_AD_UNIT_ID";
    private String floor3AdUnitId = "YOUR_ADMOB_FLOOR_3_AD_UNIT_ID";
    private String floor2AdUnitId = "YOUR_ADMOB_FLOOR_2_AD_UNIT_ID";
    private String floor1AdUnitId = "YOUR_ADMOB_FLOOR_1_AD_UNIT_ID";
    /**
     * Serves as the context for each InterstitialAd and for UnityAds-style show calls; its
     * interstitialLaunched flag is set just before an ad is shown.
     */
    MainActivity activity;

    public WaterfallAdmob(MainActivity activity) {

        this.activity = activity;
        // Must run before initWaterfallInterstitialAdmob, because that method's loadAd call and
        // every listener read adRequest.
        buildAdRequest();
        initWaterfallInterstitialAdmob();
    }



    /**
     * Returns a score for the highest loaded floor: 40, 30, 20, 10, 1, 0.2 or 0 for floors 6 to 1
     * and common, or -1 if none is loaded. Example: if floors 6 and 5 are not loaded but floor 4
     * is, it starts loads on 6 and 5 and then returns 20. One call can therefore start several
     * loads at once, in addition to any cascade already running.
     */
    public float getBestBiddingInterstitialAdmob() {

        // If the field is null or the call throws, the catch recreates this floor without loading
        // it, and the scan moves on to the next floor.
        try {

            if (floor6Interstitial.isLoaded()) {
                return 40;
            }else{

                // Loading is a side effect of asking for the score, so a later call may find this
                // floor ready.
                floor6Interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            createFloor6Interstitial();
        }

        try {

            if (floor5Interstitial.isLoaded()) {
                return 30;
            }else{

                floor5Interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            createFloor5Interstitial();
        }

        try {

            if (floor4Interstitial.isLoaded()) {
                return 20;
            }else{

                floor4Interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            createFloor4Interstitial();
        }

        try {

            if (floor3Interstitial.isLoaded()) {
                return 10;
            }else{

                floor3Interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            createFloor3Interstitial();
        }

        try {

            if (floor2Interstitial.isLoaded()) {
                return 1;
            }else{

                floor2Interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            createFloor2Interstitial();
        }

        try {

            if (floor1Interstitial.isLoaded()) {
                return 0.2f;
            }else{

                floor1Interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            createFloor1Interstitial();
        }

        try {

            if (commonInterstitial.isLoaded()) {
                return 0;
            }else{

                commonInterstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            createCommonInterstitial();
        }

        // Reached only when no floor reported isLoaded; by then each unloaded floor has either
        // started a load or been recreated.
        return -1;
    }

    /**
     * Every unit is created before floor 6 loads, because each failure listener calls loadAd on
     * the next lower floor's field, and that field must already exist.
     */
    public void initWaterfallInterstitialAdmob() {

        createFloor6Interstitial();
        createFloor5Interstitial();
        createFloor4Interstitial();
        createFloor3Interstitial();
        createFloor2Interstitial();
        createFloor1Interstitial();
        createCommonInterstitial();

        // Only the top floor is loaded directly; lower floors load only when the floor above
        // reports onAdFailedToLoad.
        floor6Interstitial.loadAd(adRequest);
    }

    /**
     * Shows the first loaded unit, scanning from floor 6 down to common, and returns after showing
     * one ad.
     */
    public void showBestInterstitial() {

        try {
            if (floor6Interstitial.isLoaded()) {
                // Set before show() so that the activity already sees the launch flag while the ad
                // takes the screen.
                activity.interstitialLaunched = true;
                Log.d("Ads","Admob Interstitial show Floor 6");
                floor6Interstitial.show();
                return;
            }else{
                Log.d("Ads","Admob Interstitial not available Floor 6");
            }
        } catch (Exception e) {
            // On failure this floor is recreated unloaded, and the next lower floor is tried.
            createFloor6Interstitial();
        }

        try {
            if (floor5Interstitial.isLoaded()) {
                activity.interstitialLaunched = true;
                Log.d("Ads","Admob Interstitial show Floor 5");
                floor5Interstitial.show();
                return;
            }else{
                Log.d("Ads","Admob Interstitial not available Floor 5");
            }
        } catch (Exception e) {
            createFloor5Interstitial();
        }

        try {
            if (floor4Interstitial.isLoaded()) {
                activity.interstitialLaunched = true;
                Log.d("Ads","Admob Interstitial show Floor 4");
                floor4Interstitial.show();
                return;
            }else{
                Log.d("Ads","Admob Interstitial not available Floor 4");
            }
        } catch (Exception e) {
            createFloor4Interstitial();
        }

        try {
            if (floor3Interstitial.isLoaded()) {
                activity.interstitialLaunched = true;
                Log.d("Ads","Admob Interstitial show Floor 3");
                floor3Interstitial.show();
                return;
            }else{
                Log.d("Ads","Admob Interstitial not available Floor 3");
            }
        } catch (Exception e) {
            createFloor3Interstitial();
        }

        try {
            if (floor2Interstitial.isLoaded()) {
                activity.interstitialLaunched = true;
                Log.d("Ads","Admob Interstitial show Floor 2");
                floor2Interstitial.show();
                return;
            }else{
                Log.d("Ads","Admob Interstitial not available Floor 2");
            }
        } catch (Exception e) {
            createFloor2Interstitial();
        }

        try {
            if (floor1Interstitial.isLoaded()) {
                activity.interstitialLaunched = true;
                Log.d("Ads","Admob Interstitial show Floor 1");
                floor1Interstitial.show();
                return;
            }else{
                Log.d("Ads","Admob Interstitial not available Floor 1");
            }
        } catch (Exception e) {
            createFloor1Interstitial();
        }

        try {
            if (commonInterstitial.isLoaded()) {
                activity.interstitialLaunched = true;
                Log.d("Ads","Admob Interstitial show Floor Common");
                commonInterstitial.show();
                return;
            }else{
                Log.d("Ads","Admob Interstitial not available Common");

                   // When nothing at all is loaded, the whole waterfall is restarted from floor 6.
                   floor6Interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            // The recreated common unit is not loaded here; it loads again only when floor 1
            // fails.
            createCommonInterstitial();
        }

    }

    /**
     * Builds the single request reused by every unit, registering each listed test device id.
     */
    private void buildAdRequest() {

        adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceFive)
                .addTestDevice(testDeviceOne)
                .addTestDevice(testDeviceFour)
                .addTestDevice(testDeviceSix)
                .addTestDevice(testDeviceSeven)
                .addTestDevice(testDeviceTwo)
                .addTestDevice(testDeviceThree)
                .addTestDevice(HUAWEI_TEST_DEVICE_RELEASE)
                .build();
    }

    /**
     * Common is the bottom of the waterfall: its failure callback only logs, so the cascade stops
     * there until another load is started.
     */
    private void createCommonInterstitial() {

        try {
            // Replacing the field drops the previous instance along with its loaded state.
            commonInterstitial = new InterstitialAd(activity);
            commonInterstitial.setAdUnitId(commonAdUnitId);
            commonInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d("Ads","Admob Interstitial common closed.");
                    // Reloads after the user closes the ad, so the unit can be ready for the next
                    // show.
                    commonInterstitial.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int i) {

                    Log.d("Ads","Admob Interstitial common not matched.");
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdLoaded() {

                    Log.d("Ads","Admob Interstitial common floor loaded.");
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Floor 1 falls through to the common unit when it fails to load.
     */
    private void createFloor1Interstitial() {

        try {
            floor1Interstitial = new InterstitialAd(activity);
            floor1Interstitial.setAdUnitId(floor1AdUnitId);
            floor1Interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    Log.d("Ads","Admob Interstitial Floor 1 closed.");

                    // The same self-reload on close is repeated on every floor.
                    floor1Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("Ads","Admob Interstitial floor 1 not matched, loading next floor: Common");
                    // Uses the common unit through its field at callback time, so the call reaches
                    // a recreated instance if that unit was rebuilt.
                    commonInterstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {

                    Log.d("Ads","Admob Interstitial floor 1 loaded.");
                }

                @Override
                public void onAdClicked() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Floor 2 falls back to floor 1 on a failed load.
     */
    private void createFloor2Interstitial() {

        try {
            floor2Interstitial = new InterstitialAd(activity);
            floor2Interstitial.setAdUnitId(floor2AdUnitId);
            floor2Interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d("Ads","Admob Interstitial Floor 2 closed.");
                    floor2Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {

                    Log.d("Ads","Admob Interstitial floor 2 loaded.");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("Ads","Admob Interstitial floor 2 not matched, loading next floor: 1");
                    floor1Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdClicked() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Floor 3 falls back to floor 2 on a failed load.
     */
    private void createFloor3Interstitial() {

        try {
            floor3Interstitial = new InterstitialAd(activity);
            floor3Interstitial.setAdUnitId(floor3AdUnitId);
            floor3Interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    Log.d("Ads","Admob Interstitial Floor 3 closed.");
                    floor3Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {

                    Log.d("Ads","Admob Interstitial floor 3 loaded.");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("Ads","Admob Interstitial floor 3 not matched, loading next floor: 2");
                    floor2Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdClicked() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Floor 4 falls back to floor 3 on a failed load.
     */
    private void createFloor4Interstitial() {

        try {
            floor4Interstitial = new InterstitialAd(activity);
            floor4Interstitial.setAdUnitId(floor4AdUnitId);
            floor4Interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    Log.d("Ads","Admob Interstitial Floor 4 closed.");
                    floor4Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {

                    Log.d("Ads","Admob Interstitial floor 4 loaded.");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("Ads","Admob Interstitial floor 4 not matched, loading next floor: 3");
                    floor3Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdClicked() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Floor 5 falls back to floor 4 on a failed load.
     */
    private void createFloor5Interstitial() {

        try {
            floor5Interstitial = new InterstitialAd(activity);
            floor5Interstitial.setAdUnitId(floor5AdUnitId);
            floor5Interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    Log.d("Ads","Admob Interstitial Floor 5 closed.");
                    floor5Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {

                    Log.d("Ads","Admob Interstitial floor 5 loaded.");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("Ads","Admob Interstitial floor 5 not matched, loading next floor: 4");
                    floor4Interstitial.loadAd(adRequest);
                }
                @Override

                public void onAdClicked() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Floor 6 is the top of the waterfall and the entry point for the loads in
     * initWaterfallInterstitialAdmob and showBestInterstitial.
     */
    private void createFloor6Interstitial() {

        try {
            floor6Interstitial = new InterstitialAd(activity);
            floor6Interstitial.setAdUnitId(floor6AdUnitId);
            floor6Interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                    Log.d("Ads","Admob Interstitial closed loading Floor 6.");
                    floor6Interstitial.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {

                    Log.d("Ads","Admob Interstitial floor 6 loaded.");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("Ads","Admob Interstitial floor 6 not matched, loading next floor: 5");
                    // Starts the cascade: the failure on each floor triggers a load on the one
                    // below, ending at common.
                    floor5Interstitial.loadAd(adRequest);
                }
                @Override

                public void onAdClicked() {

                }
            });
        } catch (Exception e) {

        }
    }
}
