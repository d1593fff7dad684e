package com.solnetor.core.listener;

import com.solnetor.core.enums.XposEvent;

/**
 * Callback for XposEvent notifications and for the NMEA sentences produced.
 */
public interface XposListener {

    /*
     * xPos error event
     */
    void onEvent(XposEvent event, String msg);

    /**
     * XPOS result
     *
     * @param result NMEA sentences
     */
    void onNmeaMessage(String result);
}
