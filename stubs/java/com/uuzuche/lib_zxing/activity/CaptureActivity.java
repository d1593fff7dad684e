package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the zxing library's camera scan screen (not on Maven Central; a camera is a
 * device): there is no camera here, so it returns at once with no scan (RESULT_CANCELED, no
 * "result_string").
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
