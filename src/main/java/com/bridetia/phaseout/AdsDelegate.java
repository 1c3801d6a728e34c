/*
 * Declares the ad operations the app relies on: setup in a container, interstitial show and
 * cancel, two banners, and lifecycle forwarding.
 */
package com.bridetia.phaseout;

import android.app.Activity;
import android.widget.FrameLayout;

public interface AdsDelegate {
    void initialize(Activity activity, FrameLayout main_container);
    void showInterstitial(Activity activity);
    void cancelInterstitial();
    boolean isInterstitialVisible();
    void showMain();
    void hideMain();
    void showSmart();
    void hideSmart();
    void resume();
    void pause();
    void destroy();
}
