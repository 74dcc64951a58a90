// Stand-in for the AppLovin MAX SDK: ad formats; the banner's adaptive size follows the screen width.
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    /** Height in dp: 50 on a phone-wide screen, 90 from 728 dp (a leaderboard) up. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        return new AppLovinSdkUtils.Size(widthDp >= 728 ? 90 : 50);
    }
}
