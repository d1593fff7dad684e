/*
 * Callback for received byte chunks and connection state changes.
 */
package device.callback;

import net.lanvotro.NetworkState;

public interface DataListener {
    void onReceiverDataCallBack(int length, byte[] buffer);

    void onConnectStatusCallBack(NetworkState stateCode);
}
