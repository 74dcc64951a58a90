package com.nortarix.crosspromotion;

/**
 * Told by the cross promotion when one of its promotional ads was dismissed.
 */
public interface CrossPromotionTracker {

    void adDissmissed(PromotionalAd ad);
}
