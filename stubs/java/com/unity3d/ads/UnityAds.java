/*
 * Stand-in for the Unity Ads SDK, which this build cannot fetch. No ad service is reachable here:
 * initialisation fails through the listeners, and no placement is ever ready.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {

    public enum UnityAdsError {INITIALIZE_FAILED, SHOW_ERROR}

    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    /**
     * Only added here; the SDK also has removeListener.
     */
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores gameId and testMode; every call fails anew, on the main looper after returning.
     */
    public static void initialize(Activity activity, String gameId, boolean testMode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No network connection");
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    /** No placement is ready, so the show ends in an error at once. */
    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready");
        }
    }
}
