/*
 * Single-method callback that hands over a byte array together with a size count.
 */
package com.solnetor.core.listener;

public interface CorsDataListener {
    void onCorsDataListener(byte[] data, int size);
}
