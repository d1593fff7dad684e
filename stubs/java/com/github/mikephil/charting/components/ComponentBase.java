/*
 * Stand-in for MPAndroidChart 3.1 (not served by Maven Central): only the members the GNSS info
 * screen's SNR bar chart calls. A chart part that can be switched off, with its text size.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }
}
