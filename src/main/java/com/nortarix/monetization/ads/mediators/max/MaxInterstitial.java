/*
 * Wraps a MAX interstitial so the shared interstitial base class can load, show and track it. The
 * SDK object and its listener are created once in the constructor, so every later load() reuses
 * them. The listener turns each SDK callback except clicks into an EFullAdLifeCycle value passed
 * to handleAdLifeCycle. show() either plays a ready ad on the UI thread or reports an immediate
 * dismissal to the native callbacks.
 */
package com.nortarix.monetization.ads.mediators.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.nortarix.global_module.EAdType;
import com.nortarix.global_module.Logger;
import com.nortarix.monetization.ads.AdsModule;
import com.nortarix.monetization.ads.infrastructure.enums.EFullAdLifeCycle;
import com.nortarix.monetization.ads.infrastructure.enums.EMediators;
import com.nortarix.monetization.ads.infrastructure.rootclasses.InterstitialAd;

public class MaxInterstitial extends InterstitialAd {
    private MaxInterstitialAd mInterstitialAd;

    public MaxInterstitial(Activity activity, AdsModule adsModule ) {
        super(activity, adsModule);

        Logger.logmsg("nortarix_max_interstitial", "Creating interstitial ad");
        mInterstitialAd = new MaxInterstitialAd( getAdUnitId(), getActivity() );
        mInterstitialAd.setListener( getListener() );
    }

    @Override
    public void destroy() {
        mInterstitialAd.destroy();
    }

    @Override
    public EAdType getAdType() {
        return EAdType.INTERSTITIAL;
    }

    @Override
    public String[] getLogTags() {
        // mLogTags is filled on the first call only, and the base implementation then returns it.
        if (mLogTags == null) {
            mLogTags = new String[]{ "nortarix_max_mediation", "nortarix_max_interstitial", "nortarix_inter_on_start", "nortarix_clock_work_inter" };
        }
        return super.getLogTags();
    }

    @Override
    public EMediators getMediator() {
        return EMediators.MAX;
    }

    @Override
    public boolean hasInterstitialInterface() {
        return getICallBacksToCpp() != null;
    }

    @Override
    public boolean isLoaded() {
        // Readiness is read straight from the SDK each time rather than tracked in this class.
        return mInterstitialAd.isReady();
    }

    @Override
    public void load() {
        Logger.logmsg("nortarix_max_interstitial", "Loading interstitial ad");
        mInterstitialAd.loadAd();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void show() {
        // When no ad is ready, the native side is told the interstitial was dismissed, so whatever
        // waits on the dismissal can carry on.
        if (!isLoaded()) {
            getICallBacksToCpp().callBackDismissInterstitialAd();
            Logger.logmsg("nortarix_max_interstitial", "Tried to show interstitial ad but it is not loaded or already showing");
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                Logger.logmsg("nortarix_max_interstitial", "Showing interstitial ad");
                mInterstitialAd.showAd();

                // The base show() runs only after showAd has been requested, in the same UI thread
                // task.
                MaxInterstitial.super.show();
            }
        });
    }

    private MaxAdListener getListener() {
        return new MaxAdListener() {

            @Override public void onAdLoaded( final MaxAd ad ) {
                // Each SDK event maps to one lifecycle value; clicks are only logged and change no
                // state.
                handleAdLifeCycle(EFullAdLifeCycle.LOADED_SUCCESS);
            }

            @Override public void onAdDisplayed( final MaxAd ad ) {
                handleAdLifeCycle(EFullAdLifeCycle.SHOW_SUCCESS);
            }

            @Override public void onAdHidden( final MaxAd ad ) {
                handleAdLifeCycle(EFullAdLifeCycle.DISMISSED);
            }

            @Override public void onAdClicked( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_interstitial", "Interstitial clicked. Network is [%s]", ad.getNetworkName() );
            }

            @Override public void onAdLoadFailed( final String adUnitId, final MaxError error ) {
                // A failed load reports LOADED_FAIL first, then leaves the retry decision to the
                // base class.
                handleAdLifeCycle(EFullAdLifeCycle.LOADED_FAIL);
                handleReloadActionOnFailedLoad();
            }

            @Override public void onAdDisplayFailed( final MaxAd ad, final MaxError error ) {
                handleAdLifeCycle(EFullAdLifeCycle.SHOW_FAIL);
            }
        };
    }
}
