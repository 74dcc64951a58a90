/*
 * Base class that a rewarded video mediator extends. The mediator loads and shows through its SDK
 * and feeds each SDK event to handleAdLifeCycle, which keeps the loaded and showing flags, the
 * skipped flag on AdsModule and the reload count. A failed load goes to
 * handleReloadActionOnFailedLoad for a delayed retry. The fail reasons are logged as last set, so
 * a mediator sets them before reporting LOADED_FAIL or SHOW_FAIL.
 */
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
 * Root of the rewarded video mediators: loaded and showing state from the life-cycle events, the
 * skipped flag (set while shown, cleared by the reward), the native game told when a video ended,
 * and the bounded reload after a failed load.
 */
public abstract class RewardedVideoAd {
    private static final String TAG = "nortarix_rewarded_video";
    private static final int MAX_RELOAD_TRIES = 3;
    private static final int RELOAD_DELAY_SECONDS = 5;

    private final Activity mActivity;
    private final AdsModule mAdsModule;
    private final ICallBacksToCpp mCallBacksToCpp = new CallBacksToCpp();
    /**
     * AdsModule.hasVideoAd() reads this through isLoaded(); only LOADED_SUCCESS sets it, and a
     * show or any end clears it, so one load serves one show.
     */
    private boolean mIsLoaded;
    private boolean mIsShowing;
    /**
     * Retries since the last successful load; with MAX_RELOAD_TRIES at 3, a fourth failure in a
     * row is not retried.
     */
    private int mReloadTries;
    /**
     * Kept until replaced, so a later failure reported without a new reason logs the previous one.
     */
    private String mLoadFailReason;
    private String mShowFailReason;

    public RewardedVideoAd(Activity activity, AdsModule adsModule) {
        mActivity = activity;
        mAdsModule = adsModule;
    }

    public abstract boolean canShow();

    public abstract void destroy();

    public abstract EAdType getAdType();

    public abstract EMediators getMediator();

    public abstract boolean hasRewardedVideoListenerInterface();

    public abstract void load();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void show();

    public Activity getActivity() {
        return mActivity;
    }

    public AdsModule getAdsModule() {
        return mAdsModule;
    }

    public String getAdUnitId() {
        return BubbleShooterOriginal.getRewardedVideoId();
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public ICallBacksToCpp getICallBacksToCpp() {
        return mCallBacksToCpp;
    }

    protected void setLoadFailReason(String reason) {
        mLoadFailReason = reason;
    }

    protected void setShowFailReason(String reason) {
        mShowFailReason = reason;
    }

    protected void handleAdLifeCycle(EFullAdLifeCycle event) {
        Logger.logmsg(TAG, "Rewarded video life cycle event [%s]", event);
        // The mediator's name is the tag for the bridge's video reports.
        String tag = getMediator().name();
        switch (event) {
            case LOADED_SUCCESS:
                mIsLoaded = true;
                // Reset here so a later run of failures gets all three retries again.
                mReloadTries = 0;
                break;
            case LOADED_FAIL:
                mIsLoaded = false;
                Logger.logmsg(TAG, "Rewarded video failed to load, reason [%s]", mLoadFailReason);
                break;
            case SHOW_SUCCESS:
                // Skipped until the reward arrives.
                mIsShowing = true;
                // The loaded ad is spent once shown, so hasVideoAd() stays false until the next
                // load succeeds.
                mIsLoaded = false;
                AdsModule.setVideoSkipped(true);
                AdsModule.sBridge.reportVideoStarted(tag);
                break;
            case REWARDED:
                // callBackVideoEnded runs only on DISMISSED or SHOW_FAIL, so a reward reported
                // before then leaves isVideoSkipped() false when the game hears the video ended.
                AdsModule.setVideoSkipped(false);
                break;
            case SHOW_FAIL:
                Logger.logmsg(TAG, "Rewarded video failed to show, reason [%s]", mShowFailReason);
                // A failed show is marked skipped even if a reward event came earlier.
                AdsModule.setVideoSkipped(true);
                // fall through: the video ended for the game as well
            case DISMISSED:
                mIsShowing = false;
                mIsLoaded = false;
                // The game is told the video ended even after a failed show. The next video then
                // loads at once, without the delay used after failed loads.
                AdsModule.sBridge.reportVideoEnded(tag);
                getICallBacksToCpp().callBackVideoEnded();
                load();
                break;
        }
    }

    /**
     * Loads again after a delay, while the network is connected, up to MAX_RELOAD_TRIES times in
     * a row; a successful load resets the count.
     */
    protected void handleReloadActionOnFailedLoad() {
        // Example: three failed loads in a row each schedule a load about 5 s later, and the
        // fourth finds mReloadTries at 3 and stops until LOADED_SUCCESS resets it. While
        // disconnected, no retry is scheduled and the count is left as it is.
        if (!AdsModule.sIsNetWorkConnected || mReloadTries >= MAX_RELOAD_TRIES) {
            Logger.logmsg(TAG, "Rewarded video not reloaded, connected [%b], tries [%d]", AdsModule.sIsNetWorkConnected, mReloadTries);
            return;
        }
        mReloadTries++;
        // Posted on the main looper, so load() runs on the UI thread whichever thread reported the
        // failure.
        new Handler(Looper.getMainLooper()).postDelayed(this::load, NortarixTimeUtils.secondsToMilliseconds(RELOAD_DELAY_SECONDS));
    }
}
