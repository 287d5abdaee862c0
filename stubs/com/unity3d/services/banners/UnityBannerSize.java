/*
 * Plain stand-in for the Unity Ads banner size: ad services are not rebuilt here.
 */
package com.unity3d.services.banners;

public class UnityBannerSize {

    /**
     * Width and height are dropped; the library keeps them for getWidth and getHeight.
     */
    public UnityBannerSize(int width, int height) {
    }
}
