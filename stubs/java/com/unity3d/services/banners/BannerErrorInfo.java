/*
 * Stand-in for the Unity Ads SDK: why a banner did not load.
 */
package com.unity3d.services.banners;

/**
 * Lacks the SDK's errorCode field.
 */
public class BannerErrorInfo {
    public String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
