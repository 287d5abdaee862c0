/*
 * Landing screen reached from the splash, hosting ads and three buttons. initview starts the
 * Audience Network and Unity Ads SDKs and loads a 300x50 Unity banner into the banner container.
 * It also sets each button to request the Unity interstitial placement before opening the main
 * screen, a more-apps address or the privacy page. Back shows a confirm dialog, and the banner is
 * destroyed with the activity.
 */
package com.quarenia.apktools;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class WebStudio_ContinueActivity extends AppCompatActivity {

    ImageView rl_privecy, rl_more, rl_continue;
    boolean istime = true;
    BannerView topBanner;
    LinearLayout topBannerView;
    /**
     * Only logs a failure to load; other banner events are ignored.
     */
    UnityBannerListener bannerListener = new UnityBannerListener();
    private LinearLayout adView1;
    private NativeAd nativeAd;
    NativeAdLayout nativeAdLayout;
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_studio__continue);
        initview();
    }

    private class UnityBannerListener implements BannerView.IListener {
        /**
         * Invoked when a banner ad has been successfully loaded.
         *
         * @param view banner ad view for which the event occurred
         */
        @Override
        public void onBannerLoaded(BannerView view) {
        }

        /**
         * Invoked when a banner ad is clicked.
         *
         * @param view banner ad view for which the event occurred
         */
        @Override
        public void onBannerClick(BannerView view) {
        }

        /**
         * Invoked when the banner ad fails to load.
         *
         * @param view      banner ad view for which the event occurred
         * @param errorInfo Contains error code and message
         */
        @Override
        public void onBannerFailedToLoad(BannerView view, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error");
        }

        /**
         * Called when a banner view will leave the application, for example when a user clicks to
         * install an application.
         *
         * @param view banner ad view for which the event occurred
         */
        @Override
        public void onBannerLeftApplication(BannerView view) {
        }
    }

    /**
     * Passed to the second Unity Ads initialize call; every callback is empty, so ad lifecycle
     * events trigger nothing here.
     */
    public class UnityInterstitial implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }


    public void initview() {

        rl_continue = findViewById(R.id.rl_continue);
        rl_more = findViewById(R.id.rl_more);
        rl_privecy = findViewById(R.id.rl_privecy);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        AudienceNetworkAds.initialize(this);
        // The first initialization uses no listener and takes the test and load flags from custom.
        UnityAds.initialize(this, getResources().getString(R.string.unityadsid), null, custom.testMode,custom.enableLoad);

        // The banner is created in code from the placement id in resources and added to the layout
        // container after loading starts.
        topBanner = new BannerView(this, getResources().getString(R.string.u_banner), new UnityBannerSize(300, 50));
        topBanner.setListener(bannerListener);
        topBanner.load();
        topBannerView = findViewById(R.id.banner_container);
        topBannerView.addView(topBanner);


        UnityInterstitial listener = new UnityInterstitial();

        // Initialized again, this time with the interstitial listener.
        UnityAds.initialize(this, getResources().getString(R.string.unityadsid),listener, custom.testMode);

        rl_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The interstitial is requested and the next screen starts right after, without
                // waiting for any ad callback.
                UnityAds.show(WebStudio_ContinueActivity.this,getResources().getString(R.string.u_inter));

                Intent i = new Intent(WebStudio_ContinueActivity.this, MainActivity.class);
                startActivity(i);
            }
        });

        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UnityAds.show(WebStudio_ContinueActivity.this,getResources().getString(R.string.u_inter));

                // The more-apps address comes from a string resource and opens in whatever app
                // handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.morefrd)));
                startActivity(intent);
            }
        });
        rl_privecy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UnityAds.show(WebStudio_ContinueActivity.this,getResources().getString(R.string.u_inter));

                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the fixed privacy policy address in a viewer app.
                myIntent.setData(Uri.parse("https://apps-privacy.example/policy.html"));
                startActivity(myIntent);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only YES in the dialog finishes it.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // Frees the banner created in initview, which onCreate always runs first.
        topBanner.destroy();
        super.onDestroy();
    }

    public void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Exit..!!!");
        builder.setMessage("Are you sure you want to exit?");
        // Not cancelable, so back or a tap outside does not close it; one of the buttons must be
        // chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.setNeutralButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel closes only the dialog and leaves the activity running.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

}
