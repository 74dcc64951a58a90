package com.nortarix.monetization.ads.infrastructure;

import com.nortarix.monetization.ads.AdsModule;
import com.nortarix.monetization.ads.infrastructure.interfaces.ICallBacksToCpp;

/**
 * Queues each call to the native methods declared on AdsModule through the bridge, so it reaches
 * the game in order and only while the activity has focus.
 */
public class CallBacksToCpp implements ICallBacksToCpp {

    @Override
    public void callBackDismissInterstitialAd() {
        queue("callBackDismissInterstitialAd");
    }

    @Override
    public void callBackVideoEnded() {
        queue("callBackVideoEnded");
    }

    private static void queue(String methodName) {
        AdsModule.sBridge.addToNativeMethodsQueue(AdsModule.class.getName(), methodName, null, null);
    }
}
