package com.garnovex.basiccommon;

/**
 * What the collect controller (SurveyCollectManager) reports to the main screen: the auto,
 * smoothed and control-point collections starting and stopping, a map refresh and a message.
 */
public interface CollectStatusCallback {
    void onAutoCollectRunning();

    void onAutoCollectStopped();

    void onSmoothCollectRunning();

    void onSmoothCollectStopped();

    void onControlCollectRunning();

    void onControlCollectStopped();

    void onRefreshMap();

    void onMessage(String text);
}
