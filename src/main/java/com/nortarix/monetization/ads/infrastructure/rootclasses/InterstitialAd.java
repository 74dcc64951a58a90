package com.nortarix.monetization.ads.infrastructure.rootclasses;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nortarix.global_module.EAdType;
import com.nortarix.global_module.Logger;
import com.nortarix.global_module.utils.NortarixTimeUtils;
import com.nortarix.monetization.ads.AdsModule;
import com.nortarix.monetization.ads.infrastructure.CallBacksToCpp;
import com.nortarix.monetization.ads.infrastructure.enums.EFullAdLifeCycle;
import com.nortarix.monetization.ads.infrastructure.enums.EMediators;
import com.nortarix.monetization.ads.infrastructure.interfaces.ICallBacksToCpp;

import shooter.two.purple.main.BubbleShooterOriginal;

/**
 * Root of the interstitial mediators: showing state from the life-cycle events, the native game
 * told of each dismissal, and the bounded reload after a failed load.
 */
public abstract class InterstitialAd {
    private static final int MAX_RELOAD_TRIES = 3;
    private static final int RELOAD_DELAY_SECONDS = 5;

    protected String[] mLogTags;
    private final Activity mActivity;
    private final AdsModule mAdsModule;
    private final ICallBacksToCpp mCallBacksToCpp = new CallBacksToCpp();
    private boolean mIsShowing;
    private int mReloadTries;

    public InterstitialAd(Activity activity, AdsModule adsModule) {
        mActivity = activity;
        mAdsModule = adsModule;
    }

    public abstract void destroy();

    public abstract EAdType getAdType();

    public abstract EMediators getMediator();

    public abstract boolean hasInterstitialInterface();

    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Runs once the mediator has asked its SDK to show; the SDK's events follow.
     */
    public void show() {
        log("Interstitial show requested");
    }

    public String[] getLogTags() {
        return mLogTags;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public AdsModule getAdsModule() {
        return mAdsModule;
    }

    public String getAdUnitId() {
        return BubbleShooterOriginal.getInterstitialId();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public ICallBacksToCpp getICallBacksToCpp() {
        return mCallBacksToCpp;
    }

    protected void handleAdLifeCycle(EFullAdLifeCycle event) {
        log("Interstitial life cycle event [%s]", event);
        switch (event) {
            case LOADED_SUCCESS:
                mReloadTries = 0;
                break;
            case SHOW_SUCCESS:
                mIsShowing = true;
                AdsModule.sBridge.reportEventInterstitialShown(getMediator().name());
                break;
            case SHOW_FAIL:
            case DISMISSED:
                // Either way the game goes on, and the next interstitial is loaded.
                mIsShowing = false;
                getICallBacksToCpp().callBackDismissInterstitialAd();
                load();
                break;
            default:
                break;
        }
    }

    /**
     * Loads again after a delay, while the network is connected, up to MAX_RELOAD_TRIES times in
     * a row; a successful load resets the count.
     */
    protected void handleReloadActionOnFailedLoad() {
        if (!AdsModule.sIsNetWorkConnected || mReloadTries >= MAX_RELOAD_TRIES) {
            log("Interstitial not reloaded, connected [%b], tries [%d]", AdsModule.sIsNetWorkConnected, mReloadTries);
            return;
        }
        mReloadTries++;
        new Handler(Looper.getMainLooper()).postDelayed(this::load, NortarixTimeUtils.secondsToMilliseconds(RELOAD_DELAY_SECONDS));
    }

    private void log(String message, Object... args) {
        for (String tag : getLogTags()) {
            Logger.logmsg(tag, message, args);
        }
    }
}
