/*
 * Plain stand-in for the Facebook Audience Network type NativeAdLayout: ad services are not rebuilt here,
 * and the app only declares fields of this type.
 */
package com.facebook.ads;

/**
 * Extends nothing, whereas the library's NativeAdLayout is a FrameLayout.
 */
public class NativeAdLayout {
}
