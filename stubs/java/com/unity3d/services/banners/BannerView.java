/*
 * Stand-in for the Unity Ads SDK: an empty banner view. No ad service is reachable here, so a
 * load always fails, reported on the main looper after the call returns.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    /**
     * Ignores the size, so the view stays empty.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** Releases the banner: it reports nothing more. */
    public void destroy() {
        listener = null;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerFailedToLoad(BannerView.this,
                            new BannerErrorInfo("No fill for placement " + placementId));
                }
            }
        });
    }
}
