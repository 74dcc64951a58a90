/*
 * The pair of callbacks through which NetworkSwitchDetector reports each connectivity broadcast.
 */
package shooter.two.purple.utilities;

public interface OnNetWorkStateChanged {

    void onNetWorkConnected();

    void onNetWorkDisconnected();
}
