/*
 * Single-method callback that hands over a byte array together with a length count.
 */
package com.solnetor.core.listener;

public interface OriginalDataListener {
    void onOriginalMessage(byte[] data, int length);
}
