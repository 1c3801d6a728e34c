/*
 * Implements AdsDelegate with two bottom-anchored banner views and one interstitial, using the
 * Mobile Ads SDK. initialize caps the content rating at G. Once the SDK reports ready, setupAds
 * creates both banners hidden, adds them to the container, and starts loading them and the first
 * interstitial. The two interstitial flags act as a small state machine: a show request either
 * shows a loaded ad or, while one loads, marks it to be shown on arrival. Dismissal clears the ad
 * and loads the next one. The banner methods do nothing until setupAds has created the views.
 */
package com.bridetia.phaseout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsDelegateImpl implements AdsDelegate {
    private AdView adView;
    private AdView smartView;
    private InterstitialAd interstitial;
    /**
     * True once a show is requested or the ad is on screen. If it is set before the ad has loaded,
     * onAdLoaded shows the ad at once.
     */
    private boolean isInterstitialVisible;
    /**
     * True from a load call until that load's success or failure callback runs.
     */
    private boolean isInterstitialLoading;
    /**
     * Posts the delayed retry loads on the main thread; destroy clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initialize(Activity activity, FrameLayout main_container) {
        // Set the max rating
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration().toBuilder()
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build()
        );

        // Initialize the SDK
        MobileAds.initialize(activity, initializationStatus -> setupAds(activity, main_container));
    }

    private void setupAds(Activity activity, FrameLayout main_container) {
        String adUnitId = BuildConfig.BANNER_UNIT_ID;
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        smartView = new AdView(activity);
        smartView.setAdUnitId(adUnitId);

        // Toggle visibility once loaded to force a relayout
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Restoring the earlier visibility keeps a banner that is still hidden INVISIBLE
                // after the relayout toggle.
                int visibility = adView.getVisibility();
                adView.setVisibility(View.GONE);
                adView.setVisibility(visibility);
            }
        });
        smartView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                int visibility = smartView.getVisibility();
                smartView.setVisibility(View.GONE);
                smartView.setVisibility(visibility);
            }
        });

        // A screen diagonal under 6 inches gets the standard banner; larger screens get the wider
        // full banner.
        if (getSize(activity) < 6) {
            Log.d("size", "phone");
            adView.setAdSize(AdSize.BANNER);
        } else {
            Log.d("size", "tablet");
            adView.setAdSize(AdSize.FULL_BANNER);
        }
        // The layout constants -1 and -2 are passed as the ad width and height, which the SDK
        // reads as full width and automatic height.
        smartView.setAdSize(new AdSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        // INVISIBLE rather than GONE keeps each banner in the layout; neither shows until showMain
        // or showSmart.
        adView.setVisibility(View.INVISIBLE);
        smartView.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT
        );
        // Both banners sit on the container's bottom edge: adView at the left with its own size,
        // smartView across the full width.
        main_container.addView(adView, adParams);
        FrameLayout.LayoutParams smartParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        );
        main_container.addView(smartView, smartParams);
        adView.loadAd(new AdRequest.Builder().build());
        smartView.loadAd(new AdRequest.Builder().build());

        // Pre-load interstitial
        loadInterstitial(activity);
    }

    private float getSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Dividing pixels by dots per inch gives inches on each axis. For example, 1080 by 1920 at
        // 400 dpi gives 2.7 by 4.8, a diagonal of about 5.5 inches, which selects the phone
        // banner.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        return (float) Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
    }

    private void loadInterstitial(Activity activity) {
        // The flag is set before the asynchronous load, so a showInterstitial call that arrives
        // meanwhile is deferred instead of dropped.
        isInterstitialLoading = true;
        // Use InterstitialAd.load
        InterstitialAd.load(activity,
                BuildConfig.INTERSTITIAL_UNIT_ID,
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        isInterstitialLoading = false;

                        // Set the callback for when the ad is dismissed
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dropping the used ad sends later show requests to the loading
                                // branch until the next ad arrives.
                                interstitial = null;
                                isInterstitialVisible = false;
                                // Immediately start loading the next one
                                loadInterstitial(activity);
                            }
                        });

                        // A show requested while this load was in flight is carried out here.
                        if (isInterstitialVisible) {
                            interstitial.show(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.w("", "Failed to load ad: " + loadAdError);
                        // A failure cancels any pending show. Retries repeat every 2 seconds until
                        // destroy.
                        isInterstitialVisible = false;
                        isInterstitialLoading = false;
                        interstitial = null;
                        // Retry after a delay
                        handler.postDelayed(() -> loadInterstitial(activity), 2000);
                    }
                });
    }

    @Override
    public void showInterstitial(Activity activity) {
        // If no ad is loaded and none is loading (for example during the 2-second retry wait), the
        // request is ignored and the flag stays false.
        if (interstitial != null) {
            isInterstitialVisible = true;
            interstitial.show(activity);
        } else if (isInterstitialLoading) {
            isInterstitialVisible = true;
        }
    }

    @Override
    public void cancelInterstitial() {
        // This only clears a pending request; an ad already on screen keeps the flag true until it
        // is dismissed.
        if (isInterstitialLoading) {
            isInterstitialVisible = false;
        }
    }

    @Override
    public boolean isInterstitialVisible() { return isInterstitialVisible; }

    @Override
    public void showMain() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.requestLayout();
        }
    }

    @Override
    public void hideMain() {
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showSmart() {
        if (smartView != null) {
            smartView.setVisibility(View.VISIBLE);
            smartView.requestLayout();
        }
    }

    @Override
    public void hideSmart() {
        if (smartView != null) {
            smartView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resume() {
        if (adView != null) adView.resume();
        if (smartView != null) smartView.resume();
    }

    @Override
    public void pause()  {
        if (adView != null) adView.pause();
        if (smartView != null) smartView.pause();
    }

    @Override
    public void destroy()  {
        // Removes any queued retry loads before the banners are destroyed.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) adView.destroy();
        if (smartView != null) smartView.destroy();
    }
}
