package com.nortarix.crosspromotion;

/**
 * A promotional ad of the cross promotion.
 */
public class PromotionalAd {
}
