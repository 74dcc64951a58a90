package com.nortarix.monetization.ads.infrastructure.enums;

/**
 * Events of a full-screen ad (interstitial or rewarded video), reported by the mediators.
 */
public enum EFullAdLifeCycle {
    LOADED_SUCCESS,
    LOADED_FAIL,
    SHOW_SUCCESS,
    SHOW_FAIL,
    DISMISSED,
    REWARDED
}
