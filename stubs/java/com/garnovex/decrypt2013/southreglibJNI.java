package com.garnovex.decrypt2013;

import com.garnovex.prase.Decrypt2013;

/**
 * Stand-in for the native licence library behind Decrypt2016 (southreglib). Like Decrypt2013's
 * stand-in it accepts no authorisation: DecryptAuth always answers 4, refused.
 */
public class southreglibJNI {

    public static long new_Decrypt2016() {
        return 1;
    }

    public static int Decrypt2016_DecryptAuth(long ptr, Decrypt2016 self, String port, String cardInfo, String daInfo, String comId, byte[] id) {
        return 4;
    }

    public static void Decrypt2016_EncodeBase64MSG(long ptr, Decrypt2016 self, String buf, int len, byte[] msg) {
        new Decrypt2013().EncodeBase64MSG(buf, len, msg);
    }

    public static void delete_Decrypt2016(long ptr) {
    }
}
