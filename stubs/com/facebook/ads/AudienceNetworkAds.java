/*
 * Plain stand-in for the Facebook Audience Network's initialisation: ad services are not rebuilt
 * here, so there is nothing to set up.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Empty here; the library's initialize starts the Audience Network SDK.
     */
    public static void initialize(Context context) {
    }
}
