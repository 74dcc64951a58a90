/*
 * Each construction builds a new BillingClient into the static field and starts connecting, with
 * this object as the listener for setup and disconnection, both of which are only logged. onStop
 * ends the most recent client's connection and does nothing before the first construction.
 */
package shooter.two.purple.outsource;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.nortarix.global_module.Logger;

/**
 * Holds the store billing connection: opened when the activity is created, ended on stop.
 */
public class InAppPurchases implements BillingClientStateListener {
    private static final String TAG = "nortarix_billing";

    private static BillingClient sBillingClient;

    public InAppPurchases(Activity activity) {
        sBillingClient = BillingClient.newBuilder(activity).build();
        sBillingClient.startConnection(this);
    }

    public static void onStop() {
        if (sBillingClient != null) {
            sBillingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only the response code is logged; no field records whether setup succeeded.
        Logger.logmsg(TAG, "Billing setup finished with response code [%d]", billingResult.getResponseCode());
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.logmsg(TAG, "Billing service disconnected");
    }
}
