package com.nortarix.crosspromotion;

import android.util.Log;

import com.nortarix.global_module.BridgeInterfaceHeader;

/**
 * The cross promotion module: one instance per activity creation. It keeps count of the outside
 * pages the game itself opened, and logs on its own switch.
 */
public class CrossPromotion {
    private static final String TAG = "nortarix_cross_promotion";

    private static CrossPromotion sInstance;
    private static int sNativeOpenedCount = 0;

    private boolean mIsJavaLoggingEnabled = false;

    public static void initCrossPromotion(CrossPromotionTracker activity, BridgeInterfaceHeader bridge) {
        sInstance = new CrossPromotion();
    }

    public static CrossPromotion getInstance() {
        return sInstance;
    }

    public void setJavaLoggingEnabled() {
        mIsJavaLoggingEnabled = true;
    }

    /**
     * Called when the game opens an outside page (store, browser, share, login).
     */
    public static synchronized void nativeOpened() {
        sNativeOpenedCount++;
        if (sInstance != null && sInstance.mIsJavaLoggingEnabled) {
            Log.i(TAG, "The game opened an outside page (" + sNativeOpenedCount + " so far)");
        }
    }
}
