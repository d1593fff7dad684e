/*
 * Unboxes a list of Bytes into a new byte array of the same length and order; a null element
 * throws.
 */
package com.garnovex.network;

import java.util.List;

public class StingUtils {

    public static byte[] toArray(List<Byte> list) {
        byte[] result = new byte[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
