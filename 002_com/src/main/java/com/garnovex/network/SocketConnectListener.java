package com.garnovex.network;

import net.lanvotro.NetworkState;

/**
 * Receives the data and the state changes of a socket client.
 */
public interface SocketConnectListener {
    void OnReceiverCallBack(int nLength, byte[] data);

    void OnConnectStatusCallBack(NetworkState state);
}
