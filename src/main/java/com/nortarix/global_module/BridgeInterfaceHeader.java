/*
 * Gives the modules one interface onto the game's activity. It carries the activity's views,
 * context, Cocos rendering switch, analytics and shared preferences, the per-event ad reports, and
 * a queue of calls into the native game.
 */
package com.nortarix.global_module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * What the modules (ads, remote config, cross promotion) need from the game, implemented by the
 * game's activity side.
 */
public interface BridgeInterfaceHeader {

    Drawable getBgDrawable();

    ActivityResultLauncher<String> getRequestPermissionLauncher();

    void setCocosForceRender(boolean state);

    /**
     * InterstitialAd passes its mediator's name() as the tag.
     */
    void reportEventInterstitialShown(String TAG);

    void reportEventInterstitialTap(String TAG);

    void reportEventBannerShown(String TAG);

    void reportEventBannerTap(String TAG);

    void reportEventAdOpenTap();

    /**
     * RewardedVideoAd passes getMediator().name() here and to reportVideoEnded.
     */
    void reportVideoStarted(String TAG);

    void reportVideoEnded(String TAG);

    void reportVideoTap(String TAG);

    void trackEventAppsFlyerPaidEvent(String sParamCurrencyName, long lParamFuncValue, String sParamAdNetwork, int iParamAdType, String adRequestTag, String adRequestGeneralTag);

    /**
     * CallBacksToCpp passes the AdsModule class name and a native method name, with null parameter
     * types and values, for its no-argument callbacks.
     */
    void addToNativeMethodsQueue(String className, String methodName, Class<?>[] paramsType, Object[] params);

    boolean hasVideoAd();

    ViewGroup getActivityContentView();

    Activity getActivity();

    boolean isCocosLoaded();

    Context getContext();

    FirebaseAnalytics getFireBaseAnalyticsInstance();

    SharedPreferences getSharedPreferncesInstance();
}
