package com.nortarix.monetization.ads;

/**
 * The layer shown before an interstitial; this version shows none.
 */
public class InterstitialPreLayer {
}
