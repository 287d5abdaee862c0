/*
 * Plain stand-in for the Unity Ads banner: ad services are not rebuilt here. It is an empty layout,
 * and load() tells its listener that no banner loaded, since there is no ad server.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    private IListener listener;

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    /**
     * The placement id and size are ignored; the library's banner uses them to request and size
     * its ad.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public void load() {
        listener.onBannerFailedToLoad(this, new BannerErrorInfo("No ad server here"));
    }
}
