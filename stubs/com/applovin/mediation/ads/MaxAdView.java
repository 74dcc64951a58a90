// Stand-in for the AppLovin MAX SDK: the banner view, a plain coloured placeholder.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View {
    private final String mAdUnitId;
    private MaxAdViewAdListener mListener;
    private volatile boolean mIsDestroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        mAdUnitId = adUnitId;
        setBackgroundColor(Color.DKGRAY);
    }

    /** The placeholder serves one kind of banner, so extra parameters change nothing. */
    public void setExtraParameter(String key, String value) {
    }

    public void setListener(MaxAdViewAdListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the MAX SDK, nothing is fetched: unless destroyed, a connected network and a
     * non-empty id make it load.
     */
    public void loadAd() {
        AdServer.post(() -> {
            if (mIsDestroyed) {
                return;
            }
            String refusal = AdServer.refusal(getContext(), mAdUnitId);
            if (refusal == null) {
                mListener.onAdLoaded(new MaxAd());
            } else {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError(refusal));
            }
        });
    }

    public void destroy() {
        mIsDestroyed = true;
    }
}
