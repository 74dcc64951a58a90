package com.nortarix.monetization.ads.infrastructure.interfaces;

/**
 * What a full-screen ad tells the native game.
 */
public interface ICallBacksToCpp {

    void callBackDismissInterstitialAd();

    void callBackVideoEnded();
}
