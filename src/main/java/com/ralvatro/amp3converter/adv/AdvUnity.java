/*
 * Drives Unity Ads for MainActivity. init registers a listener that only logs interstitial events,
 * then starts the SDK with the game ID and test flag. The two banner methods each destroy any
 * earlier banner, put a new 320x50 BannerView in their activity container and load it, reusing one
 * listener object per placement. When a banner fails, its listener destroys it and calls the
 * matching AdvAdmob banner method, which takes over the same container.
 */
package com.ralvatro.amp3converter.adv;

import android.widget.LinearLayout;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Log;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class AdvUnity {
    MainActivity activity;
    /**
     * The game ID and test flag are read only by init, so changing them takes effect at the next
     * init call.
     */
    public static String unityGameID = "YOUR_UNITY_GAME_ID";
    public static Boolean testMode = true;
    BannerView mainBanner;
    BannerView settingsBanner;
    MainBannerListener mainBannerListener = new MainBannerListener();
    SettingsBannerListener settingsBannerListener = new SettingsBannerListener();

    public AdvUnity(MainActivity activity) {
        this.activity = activity;
    }

    public void init() {
        // The listener is added before initialize so events raised during initialization are also
        // logged; each call to init adds another listener.
        UnityAds.addListener(new UnityAdsListener());
        UnityAds.initialize(activity, unityGameID, testMode);
    }

    public void showBannerMain() {
        // The cast requires the layout to declare this container as a LinearLayout; otherwise a
        // ClassCastException ends the call before any banner is made.
        LinearLayout adContainerMain = (LinearLayout) activity.findViewById(R.id.adContainerMain);
        // Fixed 320x50 size. The placement name must match one configured for the game ID.
        // A banner shown before is released first.
        if (mainBanner != null) {
            mainBanner.destroy();
        }
        mainBanner = new BannerView(activity, "Banner_Main_Amp3Converter",
                new UnityBannerSize(320, 50));
        mainBanner.setListener(mainBannerListener);
        adContainerMain.removeAllViews();
        adContainerMain.addView(mainBanner);
        mainBanner.load();
    }

    public void showBannerSettings() {
        LinearLayout adContainerSettings = (LinearLayout) activity.findViewById(R.id.adContainerSettings);
        // Same replace-and-load steps as showBannerMain, using the settings placement and
        // container.
        if (settingsBanner != null) {
            settingsBanner.destroy();
        }
        settingsBanner = new BannerView(activity, "Banner_Settings_Amp3Converter",
                new UnityBannerSize(320, 50));
        settingsBanner.setListener(settingsBannerListener);
        adContainerSettings.removeAllViews();
        adContainerSettings.addView(settingsBanner);
        settingsBanner.load();
    }

    private class MainBannerListener implements BannerView.IListener {
        @Override
        public void onBannerClick(BannerView bannerView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.wtf("Ads", "Unity Banner Main Error" + bannerErrorInfo.errorMessage);
            // Falls back to AdMob, whose initBannerMain clears adContainerMain and adds its own
            // banner; the failed one is released.
            bannerView.destroy();
            activity.advAdmob.initBannerMain();
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // Success only logs; the banner stays in the container until the next showBannerMain
            // call destroys it.
            Log.wtf("Ads", "Unity Banner Main loaded success.");
        }
    }

    private class SettingsBannerListener implements BannerView.IListener {
        @Override
        public void onBannerClick(BannerView bannerView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.wtf("Ads", "Unity Banner Settings Error" + bannerErrorInfo.errorMessage);
            // Same fallback as the main listener: the failed view is destroyed, and AdMob's
            // initBannerSettings clears adContainerSettings and adds its own banner.
            bannerView.destroy();
            activity.advAdmob.initBannerSettings();
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            Log.wtf("Ads", "Unity Banner Settings loaded success.");
        }
    }

    private class UnityAdsListener implements IUnityAdsListener {
        /**
         * All four callbacks only log and change no state.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.wtf("Ads", "Unity Interstitial " + s + " loaded");
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            Log.wtf("Ads", "Unity Interstitial " + s + " finish");
        }

        @Override
        public void onUnityAdsReady(String s) {
            Log.wtf("Ads", "Unity Adv " + s + " loaded");
        }

        @Override
        public void onUnityAdsStart(String s) {
            Log.wtf("Ads", "Unity Adv " + s + " start");
        }
    }
}
