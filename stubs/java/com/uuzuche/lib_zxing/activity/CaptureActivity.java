/*
 * Stand-in for the zxing scan screen of com.uuzuche:lib-zxing (not served by Maven Central; a
 * camera is not rebuilt): it scans nothing and returns at once, cancelled and without a result, so
 * the register code is typed instead.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
