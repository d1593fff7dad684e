/*
 * Stand-in for the native licence library's Decrypt2013 (register-code check and the wrapping of
 * online register messages). It refuses every code and wraps nothing, so the licence check in
 * RegisterManage stays in force.
 */
package com.garnovex.prase;

public class Decrypt2013 {

    /** Leaves out empty: no register message is sent. */
    public void EncodeBase64MSG(String msg, int length, byte[] out) {
    }

    /** 0: the code is refused (1 and 2 would accept it). */
    public int DecryptAuthSN(String machineId, String issuedId, String productId, String code, byte[] timeData) {
        return 0;
    }

    /** -1: no trial data can be read from a code. */
    public int DecryptMSG(String trialCode, int[] usedYear, int[] usedTime, int[] mode) {
        return -1;
    }
}
