// Stand-in for the Google Play Billing Library's BillingClient: connect and disconnect only. It
// stands for a store where nothing was ever bought: the setup finishes, no purchase is owned.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
    }

    private boolean mConnected;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    /** The setup result comes on the main thread, unless the connection was ended before. */
    public void startConnection(final BillingClientStateListener listener) {
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            }
        });
    }

    public void endConnection() {
        mConnected = false;
    }
}
