/*
 * Wraps the Google Mobile Ads SDK for MainActivity. The constructor starts SDK initialization.
 * Each banner method builds an AdView, an AdRequest listing test devices, a size and a logging
 * listener, then places the view in a container and loads it. The main and settings banners go
 * into containers held by the activity, while the encode banner goes into a container the caller
 * passes; its first successful load hides and destroys the other two through disableBanners. The
 * interstitial is created by loadAdmobInterstitial, reloaded by its own close listener, and shown
 * by showInterstitial only once the SDK reports it loaded.
 */
package com.ralvatro.amp3converter.adv;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ralvatro.amp3converter.presenter.MainActivity;

public class AdvAdmob {
    /**
     * Device IDs passed to addTestDevice in the request builders here, so those devices receive
     * test ads instead of live ones; this one is static while the rest are per instance.
     */
    public static String HUAWEI_TEST_DEVICE_RELEASE = "YOUR_HUAWEI_TEST_DEVICE_RELEASE_ID";
    public String SONY_TEST_DEVICE = "YOUR_SONY_TEST_DEVICE_ID";
    public String S4_TEST_DEVICE = "YOUR_S4_TEST_DEVICE_ID";
    public String S4_RELEASE_DEVICE = "YOUR_S4_RELEASE_DEVICE_ID";
    public String SONY_TEST_DEVICE_RELEASE = "YOUR_SONY_TEST_DEVICE_RELEASE_ID";
    public String SAMSUNG_TEST_DEVICE = "YOUR_SAMSUNG_TEST_DEVICE_ID";
    public String LG_TEST_DEVICE = "YOUR_LG_TEST_DEVICE_ID";
    public String I9_TEST_DEVICE = "YOUR_I9_TEST_DEVICE_ID";

    /**
     * Banner views are kept so disableBanners can later hide and destroy the main and settings
     * ones; each init call replaces its field with a new view.
     */
    AdView mainBannerView;
    AdView settingsBannerView;
    AdView encodeBannerView;
    /**
     * Ad unit used by all three banners; INTERSTITIAL_ID is used only by the interstitial.
     */
    public String BANNER_MAIN_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public String INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public String BANNER_TEST_ID = "YOUR_ADMOB_TEST_BANNER_AD_UNIT_ID";
    /**
     * Shared by initBannerMain and initBannerSettings, so whichever ran last owns the stored
     * request.
     */
    AdRequest bannerRequest;
    AdRequest encodeBannerRequest;
    AdRequest interstitialRequest;
    /**
     * Null until loadAdmobInterstitial first runs; showInterstitial relies on that method to
     * create it.
     */
    public InterstitialAd admobInterstitialAd;

    /**
     * Only stored and returned by the accessor pair below; nothing else in this class reads it.
     */
    private Boolean interstitialStartLoaded = false;
    MainActivity activity;

    /**
     * Initialization is requested once per instance and the completion callback does nothing, so
     * later ad loads do not wait for it.
     */
    public AdvAdmob(MainActivity activity) {
        this.activity = activity;
        MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Converts the screen width from pixels to density-independent units, because the adaptive
     * size API takes a width in dp.
     */
    private AdSize computeAdaptiveSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates: 1080 px at density 3.0 gives 360 dp, and 1080 px at 2.625 gives 411
        // (from 411.43).
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Each banner has its own try, so a failure on one, such as a null field when that banner was
     * never created, still lets the other be disabled; the encode banner is left alone.
     */
    public void disableBanners() {
        try {
            mainBannerView.setEnabled(false);
            mainBannerView.setVisibility(View.GONE);
            mainBannerView.destroy();
        } catch (Exception e) {
        }
        try {
            settingsBannerView.setEnabled(false);
            settingsBannerView.setVisibility(View.GONE);
            settingsBannerView.destroy();
        } catch (Exception e) {
        }
    }

    public Boolean getINTERSTITIAL_START_LOADED() {
        return interstitialStartLoaded;
    }

    /**
     * Creates a fresh main banner on each call and fills activity.adContainerMain with it; any
     * exception is only logged.
     */
    public void initBannerMain() {
        try {
            mainBannerView = new AdView(activity);
            mainBannerView.setAdUnitId(BANNER_MAIN_ID);
            bannerRequest = new AdRequest.Builder()
                    .addTestDevice(SAMSUNG_TEST_DEVICE)
                    .addTestDevice(SONY_TEST_DEVICE)
                    .addTestDevice(SONY_TEST_DEVICE_RELEASE)
                    .addTestDevice(LG_TEST_DEVICE)
                    .addTestDevice(I9_TEST_DEVICE)
                    .addTestDevice(S4_TEST_DEVICE)
                    .addTestDevice(HUAWEI_TEST_DEVICE_RELEASE)
                    .build();
            // The size is computed from the current screen width on each call, so calling again
            // after rotation uses the new width.
            mainBannerView.setAdSize(computeAdaptiveSize());
            mainBannerView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    Log.d("Ads", "Admob Banner main clicked.");
                }

                @Override
                public void onAdClosed() {
                    Log.d("Ads", "Admob Banner main closed load.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "Banner main Failed to load.");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Ads", "Admob Banner main loaded.");
                }

                @Override
                public void onAdOpened() {
                    Log.d("Ads", "Admob Banner main opened.");
                }
            });
            // Clearing first keeps repeated calls from stacking banners, and it also removes
            // whatever else the container held, such as a Unity banner that failed.
            activity.adContainerMain.removeAllViews();
            activity.adContainerMain.addView(mainBannerView);
            // The load is issued only after the view is attached and its unit and size are set.
            mainBannerView.loadAd(bannerRequest);
        } catch (Exception e1) {
            Log.d("Ads", "Exception in initBanners:" + e1.getMessage());
        }
    }

    /**
     * Same steps as initBannerMain, but into activity.adContainerSettings with its own view field;
     * it overwrites the shared bannerRequest.
     */
    public void initBannerSettings() {
        try {
            settingsBannerView = new AdView(activity);
            settingsBannerView.setAdUnitId(BANNER_MAIN_ID);
            bannerRequest = new AdRequest.Builder()
                    .addTestDevice(SAMSUNG_TEST_DEVICE)
                    .addTestDevice(SONY_TEST_DEVICE)
                    .addTestDevice(SONY_TEST_DEVICE_RELEASE)
                    .addTestDevice(LG_TEST_DEVICE)
                    .addTestDevice(I9_TEST_DEVICE)
                    .addTestDevice(S4_TEST_DEVICE)
                    .addTestDevice(HUAWEI_TEST_DEVICE_RELEASE)
                    .build();
            settingsBannerView.setAdSize(computeAdaptiveSize());
            settingsBannerView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    Log.d("Ads", "Admob Banner settings clicked.");
                }

                @Override
                public void onAdClosed() {
                    Log.d("Ads", "Admob Banner main closed load.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "Banner main Failed to load.");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Ads", "Admob Banner settings loaded.");
                }

                @Override
                public void onAdOpened() {
                    Log.d("Ads", "Admob Banner settings opened.");
                }
            });
            activity.adContainerSettings.removeAllViews();
            activity.adContainerSettings.addView(settingsBannerView);
            settingsBannerView.loadAd(bannerRequest);
        } catch (Exception e1) {
            Log.d("Ads", "Exception in initBanners:" + e1.getMessage());
        }
    }

    /**
     * Builds a smart banner into the caller's container; exceptions are swallowed without logging.
     */
    public void initBannersEncode(final FrameLayout containerEncodeBanner) {
        try {
            encodeBannerRequest = new AdRequest.Builder()
                    .addTestDevice(SAMSUNG_TEST_DEVICE)
                    .addTestDevice(SONY_TEST_DEVICE)
                    .addTestDevice(HUAWEI_TEST_DEVICE_RELEASE)
                    .build();
            encodeBannerView = new AdView(activity);
            encodeBannerView.setAdUnitId(BANNER_MAIN_ID);
            // Uses the fixed smart-banner size instead of the adaptive size used by the other two
            // banners.
            encodeBannerView.setAdSize(AdSize.SMART_BANNER);
            encodeBannerView.loadAd(encodeBannerRequest);
            encodeBannerView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    Log.d("Ads", "Admob Banner encoder clicked.");
                }

                @Override
                public void onAdClosed() {
                    Log.d("Ads", "Admob Banner encoder closed load.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("Ads", "Admob Banner encoder Failed to load.");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("Ads", "Admob Banner encoder loaded.");
                    // Once the encode banner has content, the main and settings banners are hidden
                    // and destroyed, so only this one shows.
                    disableBanners();
                }

                @Override
                public void onAdOpened() {
                    Log.d("Ads", "Admob Banner encoder opened.");
                }
            });
            // Unlike the other two banners, the container is not cleared before adding.
            containerEncodeBanner.addView(encodeBannerView);
        } catch (Exception e1) {
        }
    }

    /**
     * Each call creates a new InterstitialAd and replaces the field, so showInterstitial only sees
     * the latest object and its load state.
     */
    public void loadAdmobInterstitial() {
        interstitialRequest = new AdRequest.Builder()
                .addTestDevice(SAMSUNG_TEST_DEVICE)
                .addTestDevice(SONY_TEST_DEVICE)
                .addTestDevice(SONY_TEST_DEVICE_RELEASE)
                .addTestDevice(LG_TEST_DEVICE)
                .addTestDevice(I9_TEST_DEVICE)
                .addTestDevice(S4_TEST_DEVICE)
                .addTestDevice(HUAWEI_TEST_DEVICE_RELEASE)
                .build();
        admobInterstitialAd = new InterstitialAd(activity);
        admobInterstitialAd.setAdUnitId(INTERSTITIAL_ID);
        admobInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                // After the user closes the ad, a new request is built and the same object is
                // reloaded, so a later showInterstitial can show at once without another call
                // here.
                interstitialRequest = new AdRequest.Builder()
                        .addTestDevice(SAMSUNG_TEST_DEVICE)
                        .addTestDevice(SONY_TEST_DEVICE)
                        .addTestDevice(SONY_TEST_DEVICE_RELEASE)
                        .addTestDevice(I9_TEST_DEVICE)
                        .addTestDevice(S4_TEST_DEVICE)
                        .addTestDevice(HUAWEI_TEST_DEVICE_RELEASE)
                        .build();
                admobInterstitialAd.loadAd(interstitialRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "Admob Interstitial Failed to load.");
            }

            @Override
            public void onAdLoaded() {
                Log.d("Ads", "Admob  Interstitial loaded.");
            }
        });
        admobInterstitialAd.loadAd(interstitialRequest);
    }

    public void setINTERSTITIAL_START_LOADED(Boolean INTERSTITIAL_START_LOADED) {
        this.interstitialStartLoaded = INTERSTITIAL_START_LOADED;
    }

    /**
     * Shows only an ad that has finished loading; otherwise it starts a new load and shows nothing
     * this time, so the caller must call again later.
     */
    public void showInterstitial() {
        try {
            if (admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
            } else {
                loadAdmobInterstitial();
            }
        } catch (Exception e) {
            // Reached, for example, when no interstitial has been created yet and the field is
            // null, so the first call here just starts loading.
            loadAdmobInterstitial();
        }
    }
}
