package com.garnovex.topdevice;

/**
 * Receives the bytes a data link reads: the first nLength bytes of data are valid.
 */
public abstract class TopDataIOListener {
    public abstract void OnIOCallBack(int nLength, byte[] data);
}
