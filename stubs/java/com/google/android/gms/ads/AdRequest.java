/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): an ad request with its test devices.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only test device IDs; unlike the SDK, every load here goes to failLater, which reports
 * network error 2 later on the main looper.
 */
public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    /**
     * No ad service can be reached: the listener that the ad holds when the main looper runs
     * hears of a network failure, never inside the load call.
     */
    static void failLater(final AdHolder ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad.getAdListener() != null) {
                    ad.getAdListener().onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    interface AdHolder {
        AdListener getAdListener();
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
