package com.garnovex.topdevice;

/**
 * Connection results of a data link.
 */
public interface ConnectListener {
    enum CommanderStatus {
        FAIL, SUCCESS, STATE
    }

    void OnConnectStatusCallBack(boolean success);

    void OnDisConnectCallBack();
}
