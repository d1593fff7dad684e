package com.garnovex.topdevice;

/**
 * Receives raw bytes (UDP replies, receiver data): the first nLength bytes of byValue are valid.
 */
public interface ReceiverListener {
    void OnReceiverCallBack(int nLength, byte[] byValue);
}
