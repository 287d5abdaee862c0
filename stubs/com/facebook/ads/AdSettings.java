/*
 * Plain stand-in for the Facebook Audience Network's AdSettings: ad services are not rebuilt here.
 */
package com.facebook.ads;

public class AdSettings {

    /**
     * Does nothing here; the library registers this device so it receives test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
