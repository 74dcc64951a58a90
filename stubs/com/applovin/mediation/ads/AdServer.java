// Stand-in for the AppLovin MAX SDK: the ad server behind the stand-in ads (not an SDK class).
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class AdServer {

    /** Every answer of the ad server comes on the main thread. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Null when an ad can be served, else the reason it cannot. */
    static String refusal(Context context, String adUnitId) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "No network connection";
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return "Empty ad unit id";
        }
        return null;
    }
}
