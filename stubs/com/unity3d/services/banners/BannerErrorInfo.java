/*
 * Plain stand-in for the Unity Ads banner error: ad services are not rebuilt here.
 */
package com.unity3d.services.banners;

/**
 * Holds only a message; the library's class also carries an error code.
 */
public class BannerErrorInfo {

    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
