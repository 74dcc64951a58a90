/*
 * Base class that a banner mediator extends. It keeps the activity and AdsModule it was built with
 * and takes its ad unit id from BubbleShooterOriginal; the mediator implements creating, loading,
 * showing in a popup window or container, and pausing. AdsModule calls create() right after
 * construction, then load(), show() and remove(activity), and destroy() when the activity goes.
 */
package com.nortarix.monetization.ads.infrastructure.rootclasses;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nortarix.global_module.EAdType;
import com.nortarix.monetization.ads.AdsModule;
import com.nortarix.monetization.ads.infrastructure.enums.EMediators;

import shooter.two.purple.main.BubbleShooterOriginal;

/**
 * Root of the banner mediators.
 */
public abstract class BannerAd {
    private final Activity mActivity;
    private final AdsModule mAdsModule;

    public BannerAd(Activity activity, AdsModule adsModule) {
        mActivity = activity;
        mAdsModule = adsModule;
    }

    public abstract void create();

    public abstract void createPopUpWindow();

    public abstract void destroy();

    public abstract EAdType getAdType();

    public abstract int getHeight();

    public abstract EMediators getMediator();

    public abstract PopupWindow getPopUpWindow();

    public abstract boolean hasPopUpWindow();

    public abstract boolean isLoading();

    public abstract void load();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void refresh(ViewGroup adContainer);

    public abstract void remove(Activity activity);

    /**
     * AdsModule's native entry uses show() without a container; this overload takes one from the
     * caller.
     */
    public abstract void show(ViewGroup adContainer);

    public abstract void show();

    public Activity getActivity() {
        return mActivity;
    }

    public AdsModule getAdsModule() {
        return mAdsModule;
    }

    public String getAdUnitId() {
        // Read on every call, so it is whatever BubbleShooterOriginal returns at that moment.
        return BubbleShooterOriginal.getBannerId();
    }

    /**
     * Banner load state is not tracked: the mediators' banner listeners report none, so every
     * load() asks the SDK again.
     */
    public boolean isLoaded() {
        return false;
    }
}
