/*
 * Wraps a MAX rewarded ad so the shared rewarded-video base class can load, show and track it. The
 * SDK object is fetched by the first load() and reused afterwards. show() plays it with the
 * "max_rv" placement on the UI thread, or marks the video as skipped and reports its end when
 * nothing can be shown. The listener maps each SDK callback, including the reward, onto
 * EFullAdLifeCycle values passed to handleAdLifeCycle, recording the error message first on
 * failures.
 */
package com.nortarix.monetization.ads.mediators.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.nortarix.global_module.EAdType;
import com.nortarix.global_module.Logger;
import com.nortarix.monetization.ads.AdsModule;
import com.nortarix.monetization.ads.infrastructure.enums.EFullAdLifeCycle;
import com.nortarix.monetization.ads.infrastructure.enums.EMediators;
import com.nortarix.monetization.ads.infrastructure.rootclasses.RewardedVideoAd;

public class MaxRewardedVideo extends RewardedVideoAd {
    private MaxRewardedAd mRewardedAd;
    /**
     * Placement name passed to showAd on every show.
     */
    private String mZone = "max_rv";

    public MaxRewardedVideo( Activity activity, AdsModule adsModule ) {
        super(activity, adsModule);
    }

    @Override
    public boolean canShow() {
        // isShowing() comes from the base class, so a second show while one is already on screen
        // is refused.
        return isLoaded() && !isShowing();
    }

    @Override
    public void destroy() {
        // mRewardedAd is only assigned by load(); before it there is nothing to destroy.
        if ( mRewardedAd != null ) {
            mRewardedAd.destroy();
        }
    }

    @Override
    public EAdType getAdType() {
        return EAdType.VIDEO;
    }

    @Override
    public EMediators getMediator() {
       return EMediators.MAX;
    }

    @Override
    public boolean hasRewardedVideoListenerInterface() {
        return false;
    }

    @Override
    public void load() {

        // Created only on the first load, so the listener is attached once and later loads reuse
        // the same object.
        if ( mRewardedAd == null ) {
            Logger.logmsg( "nortarix_max_rv", "Creating rv" );
            mRewardedAd = MaxRewardedAd.getInstance( getAdUnitId(), getActivity() );
            mRewardedAd.setListener( getListener() );
        }

        Logger.logmsg( "nortarix_max_rv", "Loading rv" );
        mRewardedAd.loadAd();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void show() {

        // A show before any load(), an unready ad and one already on screen all end the same way:
        // the video is flagged as skipped and the native side gets its end callback, so no reward
        // flow is left waiting.
        if ( mRewardedAd == null || !isLoaded() || isShowing() ) {
            Logger.logmsg( "nortarix_max_rv", "Tried to show rv but it is not loaded or already showing" );
            AdsModule.setVideoSkipped( true );
            getICallBacksToCpp().callBackVideoEnded();
            return;
        }

        getActivity().runOnUiThread( new Runnable() {
            @Override public void run() {
                Logger.logmsg( "nortarix_max_rv", "Calling to show rv" );
                mRewardedAd.showAd( mZone );
            }
        });
    }
    
    private MaxRewardedAdListener getListener() {

        return new MaxRewardedAdListener() {

            @Override public void onUserRewarded( final MaxAd ad, final MaxReward reward ) {
                // The reward arrives as its own lifecycle step, separate from DISMISSED, and the
                // MaxReward values are not read.
                handleAdLifeCycle(EFullAdLifeCycle.REWARDED);
            }

            @Override public void onAdLoaded( final MaxAd ad ) {
                handleAdLifeCycle(EFullAdLifeCycle.LOADED_SUCCESS);
            }

            @Override public void onAdDisplayed( final MaxAd ad ) {
                handleAdLifeCycle(EFullAdLifeCycle.SHOW_SUCCESS);
            }

            @Override public void onAdHidden( final MaxAd ad ) {
                handleAdLifeCycle(EFullAdLifeCycle.DISMISSED);
            }

            @Override public void onAdClicked( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_rv", "Rv clicked network is [%s]", ad.getNetworkName() );
            }

            @Override public void onAdLoadFailed( final String adUnitId, final MaxError error ) {
                // The reason is stored before the lifecycle step, so it is already set when the
                // failure is handled and the reload decision runs.
                setLoadFailReason( error.getMessage() );
                handleAdLifeCycle(EFullAdLifeCycle.LOADED_FAIL);
                handleReloadActionOnFailedLoad();
            }

            @Override public void onAdDisplayFailed( final MaxAd ad, final MaxError error ) {
                // Same order as for load failures: the reason is recorded before SHOW_FAIL is
                // handled.
                setShowFailReason( error.getMessage() );
                handleAdLifeCycle(EFullAdLifeCycle.SHOW_FAIL);
            }
        };
    }
}
