/*
 * Receives RegisterClient outcomes as a numeric type and text.
 */
package com.garnovex.register;

/**
 * 注册结果
 */
public abstract class ResultListener {
    public abstract void onResult(int type, String result);
}
