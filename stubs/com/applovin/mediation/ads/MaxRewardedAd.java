// Stand-in for the AppLovin MAX SDK: a rewarded ad, one instance per ad unit id.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    /** The instance of that ad unit id, now tied to the given activity. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            sInstances.put(adUnitId, ad);
        }
        ad.mActivity = activity;
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    public void showAd(String placement) {
        show();
    }

    @Override
    void onDisplayed(MaxAd ad) {
        ((MaxRewardedAdListener) mListener).onUserRewarded(ad, new MaxReward());
    }

    /** A destroyed ad leaves its id free for a new instance. */
    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            sInstances.remove(mAdUnitId);
        }
    }
}
