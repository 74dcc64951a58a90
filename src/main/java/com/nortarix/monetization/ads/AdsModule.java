package com.nortarix.monetization.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.nortarix.global_module.BridgeInterfaceHeader;
import com.nortarix.global_module.Logger;
import com.nortarix.monetization.ads.infrastructure.CallBacksToCpp;
import com.nortarix.monetization.ads.infrastructure.rootclasses.BannerAd;
import com.nortarix.monetization.ads.infrastructure.rootclasses.InterstitialAd;
import com.nortarix.monetization.ads.infrastructure.rootclasses.RewardedVideoAd;
import com.nortarix.monetization.ads.mediators.max.MaxBanner;
import com.nortarix.monetization.ads.mediators.max.MaxInterstitial;
import com.nortarix.monetization.ads.mediators.max.MaxRewardedVideo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates, loads and shows the MAX ads. The ads are static so the native game's static entries
 * reach them; they live until onDestroy.
 */
public class AdsModule {
    /** EU members plus Iceland, Liechtenstein and Norway. */
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    public static BridgeInterfaceHeader sBridge;
    /** Network state as last reported by the activity; the reload rule reads it. */
    public static boolean sIsNetWorkConnected;
    private static boolean sIsVideoSkipped;

    private static BannerAd sBanner;
    private static InterstitialAd sInterstitial;
    private static RewardedVideoAd sRewardedVideo;

    private boolean mIsCocosLoaded;

    public AdsModule(BridgeInterfaceHeader bridge) {
        sBridge = bridge;
    }

    public static native void setUserInEea(boolean isUserInEea);

    public static native void callBackDismissInterstitialAd();

    public static native void callBackVideoEnded();

    public void initializeAds(String country) {
        boolean isInEea = EEA_COUNTRIES.contains(country);
        Logger.logmsg(Logger.ADS_MODULE, "Initializing ads, country [%s], in EEA [%b]", country, isInEea);
        sBridge.getSharedPreferncesInstance().edit().putBoolean("is_location_in_EAA", isInEea).apply();

        if (!hasCreatedAds()) {
            createAds();
        }
        loadAllAds();
    }

    public void createAds() {
        Activity activity = sBridge.getActivity();
        sBanner = new MaxBanner(activity, this);
        sBanner.create();
        sInterstitial = new MaxInterstitial(activity, this);
        sRewardedVideo = new MaxRewardedVideo(activity, this);
    }

    public boolean hasCreatedAds() {
        return sBanner != null;
    }

    public void loadAllAds() {
        if (!hasCreatedAds()) {
            return;
        }
        sBanner.load();
        sInterstitial.load();
        sRewardedVideo.load();
    }

    public void setIsCocosLoaded(boolean isCocosLoaded) {
        mIsCocosLoaded = isCocosLoaded;
    }

    public static void onNetWorkConnected() {
        sIsNetWorkConnected = true;
    }

    public static void onNetWorkDisconnected() {
        sIsNetWorkConnected = false;
    }

    public void onResume(Activity activity) {
        if (hasCreatedAds()) {
            sBanner.onResume();
            sInterstitial.onResume();
            sRewardedVideo.onResume();
        }
    }

    public void onPause(Activity activity) {
        if (hasCreatedAds()) {
            sBanner.onPause();
            sInterstitial.onPause();
            sRewardedVideo.onPause();
        }
    }

    /**
     * The ads are dropped with the activity; a later network connection creates them again.
     */
    public void onDestroy(Activity activity) {
        if (hasCreatedAds()) {
            sBanner.destroy();
            sInterstitial.destroy();
            sRewardedVideo.destroy();
            sBanner = null;
            sInterstitial = null;
            sRewardedVideo = null;
        }
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * Consumes the back press while a full-screen ad is on screen.
     */
    public boolean onBackPressed() {
        return hasCreatedAds() && (sInterstitial.isShowing() || sRewardedVideo.isShowing());
    }

    public void onActivityResult(int requestCode) {
        Logger.logmsg(Logger.ADS_MODULE, "Activity result for request [%d]", requestCode);
    }

    public static boolean hasVideoAd() {
        return sRewardedVideo != null && sRewardedVideo.isLoaded();
    }

    public static boolean isVideoSkipped() {
        return sIsVideoSkipped;
    }

    public static void setVideoSkipped(boolean isVideoSkipped) {
        sIsVideoSkipped = isVideoSkipped;
    }

    public ViewGroup getActivityContentView() {
        return sBridge.getActivityContentView();
    }

    // Entries the native game calls.

    public static void showBanner() {
        if (sBanner != null) {
            sBanner.show();
        }
    }

    public static void removeBanner() {
        if (sBanner != null) {
            sBanner.remove(sBridge.getActivity());
        }
    }

    /**
     * Before the ads exist the game is told at once that the interstitial was dismissed, as
     * MaxInterstitial does when nothing is loaded.
     */
    public static void showInterstitial() {
        if (sInterstitial != null) {
            sInterstitial.show();
        } else {
            new CallBacksToCpp().callBackDismissInterstitialAd();
        }
    }

    /**
     * Before the ads exist the video is skipped and ended, as MaxRewardedVideo does when nothing
     * is loaded.
     */
    public static void showRewardedVideo() {
        if (sRewardedVideo != null) {
            sRewardedVideo.show();
        } else {
            setVideoSkipped(true);
            new CallBacksToCpp().callBackVideoEnded();
        }
    }
}
