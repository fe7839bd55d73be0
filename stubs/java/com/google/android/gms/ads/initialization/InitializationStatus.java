/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): the state of its adapters (none here).
 */
package com.google.android.gms.ads.initialization;

/**
 * Has no methods, unlike the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
