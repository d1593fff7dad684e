package com.garnovex.register;

/**
 * The receiver manager's name for the registration result listener: a ResultListener whose
 * results arrive as OnRegisterCodeCallBack(code, text).
 */
public abstract class RegisterCodeListener extends ResultListener {
    public abstract void OnRegisterCodeCallBack(int code, String sign);

    @Override
    public void onResult(int type, String result) {
        OnRegisterCodeCallBack(type, result);
    }
}
