/*
 * The three ad formats a mediator reports through getAdType().
 */
package com.nortarix.global_module;

public enum EAdType {
    BANNER,
    INTERSTITIAL,
    VIDEO
}
