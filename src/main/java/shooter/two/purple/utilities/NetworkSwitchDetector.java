/*
 * A broadcast receiver that, on every broadcast it gets, asks ConnectivityManager for the active
 * network and calls exactly one of the listener's two methods. It calls the connected method when
 * such a network exists and reports itself connected, and the disconnected method otherwise.
 */
package shooter.two.purple.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives CONNECTIVITY_ACTION and tells the listener whether the active network is connected.
 */
public class NetworkSwitchDetector extends BroadcastReceiver {
    private final OnNetWorkStateChanged mListener;

    public NetworkSwitchDetector(OnNetWorkStateChanged listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network (null) counts as disconnected, the same as a network that exists but
        // is not connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            mListener.onNetWorkConnected();
        } else {
            mListener.onNetWorkDisconnected();
        }
    }
}
