/*
 * Plain stand-in for Unity Ads: ad services are not rebuilt here. Initialising does nothing and
 * show() shows nothing; it takes a null activity, as the app passes getParent().
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {

    /**
     * Has no constants here; the library's FinishState has ERROR, SKIPPED and COMPLETED.
     */
    public enum FinishState {
    }

    public enum UnityAdsError {
    }

    public static void initialize(Context context, String gameId, IUnityAdsListener listener, boolean testMode) {
    }

    public static void initialize(Context context, String gameId, IUnityAdsListener listener, boolean testMode,
                                  boolean enablePerPlacementLoad) {
    }

    public static void show(Activity activity, String placementId) {
    }
}
