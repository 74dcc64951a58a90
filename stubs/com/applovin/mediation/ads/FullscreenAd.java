// Stand-in for the AppLovin MAX SDK: what its interstitial and rewarded ads share (not an SDK class).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final String mAdUnitId;
    Activity mActivity;
    MaxAdListener mListener;
    private volatile boolean mIsReady;
    private volatile boolean mIsDestroyed;

    FullscreenAd(String adUnitId, Activity activity) {
        mAdUnitId = adUnitId;
        mActivity = activity;
    }

    /** Between displayed and hidden, e.g. the reward. */
    void onDisplayed(MaxAd ad) {
    }

    public void loadAd() {
        AdServer.post(() -> {
            if (mIsDestroyed) {
                return;
            }
            String refusal = AdServer.refusal(mActivity, mAdUnitId);
            mIsReady = refusal == null;
            if (mIsReady) {
                mListener.onAdLoaded(new MaxAd());
            } else {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError(refusal));
            }
        });
    }

    public boolean isReady() {
        return mIsReady;
    }

    /** Displayed now; hidden in a later main-thread task, as when the user closes the ad. */
    void show() {
        AdServer.post(() -> {
            if (mIsDestroyed) {
                return;
            }
            final MaxAd ad = new MaxAd();
            if (!mIsReady) {
                mListener.onAdDisplayFailed(ad, new MaxError("Ad not ready"));
                return;
            }
            mIsReady = false;
            mListener.onAdDisplayed(ad);
            onDisplayed(ad);
            AdServer.post(() -> mListener.onAdHidden(ad));
        });
    }

    public void destroy() {
        mIsDestroyed = true;
        mIsReady = false;
    }
}
