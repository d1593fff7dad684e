/*
 * Wraps one XposClient in a process-wide singleton. The constructor builds the client, and each
 * configuration setter forwards to it and returns this, so calls can be chained before start().
 * The remaining methods pass data, start and stop requests, and version queries straight through
 * to the same client.
 */
package com.solnetor.core.cors;

import gnss.ntrip.client.XposClient;

import android.content.Context;

import com.solnetor.core.bean.NtripParameter;
import com.solnetor.core.listener.CorsDataListener;
import com.solnetor.core.listener.OriginalDataListener;
import com.solnetor.core.listener.XposListener;

public class Xpos {
    
    public static volatile Xpos instance;
    public XposClient core;
    /**
     * Kept here as well as handed to the client; only setListener writes it.
     */
    public XposListener listener;

    public Xpos(Context context) {
        core = new XposClient(context);
    }

    /**
     * Double-checked locking on the volatile field creates one instance. Only the first caller's
     * Context reaches the client, and Contexts passed in later calls are ignored.
     */
    public static Xpos createEntity(Context context) {
        if (instance == null) {
            synchronized (Xpos.class) {
                if (instance == null) {
                    instance = new Xpos(context);
                }
            }
        }
        return instance;
    }

    /**
     * The authorization and domain pass to the client unchanged.
     */
    public Xpos certificate(String authorization, String domain) {
        core.certificate(authorization, domain);
        return this;
    }

    public Xpos setSerialPort(String serialPort) {
        core.setSerialPort(serialPort);
        return this;
    }

    public Xpos setNtripParameter(NtripParameter parameter) {
        core.setNtripParameter(parameter);
        return this;
    }

    public Xpos setListener(XposListener listener) {
        this.listener = listener;
        core.setXposListener(this.listener);
        return this;
    }

    public Xpos setOriginalDataListener(OriginalDataListener listener) {
        core.setOriginalDataListener(listener);
        return this;
    }

    public Xpos setCorsDataListener(CorsDataListener listener){
        core.setCorsDataListener(listener);
        return this;
    }

    public Xpos setDebug(boolean isDebug){
        core.setDebug(isDebug);
        return this;
    }

    public void sendSerialPortData(byte[] data, int len){
        // len tells the client how many bytes of data to send.
        core.sendByte(data, len);
    }


    public void checkBaudrate(boolean isCore){
        core.setNeedCheckBaudrate(isCore);
    }

    public String getVersion() {
        return core.getXposVersion();
    }

    public void start() {
        core.start();
    }

    public void stop() {
        core.stop();
    }

    public void stopNtripAndUseLocalGnss() {
        core.stopNtripAndUseLocalGnss();
    }
}
