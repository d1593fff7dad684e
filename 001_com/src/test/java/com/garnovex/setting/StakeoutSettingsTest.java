/*
 * Tests the stakeout settings screen as the map uses it. The test opens it with the map's values
 * as extras, changes a switch and fields, and reads the extras it returns on finish. It then
 * applies those extras to CurveStakeLayer or PointStakeLayer. The second step of the first test
 * draws a line on a counting canvas to check how the settings change the labels drawn.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.EditText;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.MapViewport;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.PointStakeLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The stakeout settings screen, opened with the map's values as MapHelper.openStakeoutSettings
 * opens it; its result applied to the layers as the main screen's onActivityResult applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class StakeoutSettingsTest {
    /**
     * Every call passes StakePromptBound 0.5 and types 1.5 into the tip range field, so the
     * returned 1.5 shows the field replaces the value passed in.
     */
    private Bundle settings(Bundle in, int switchId, String interval) {
        in.putDouble("StakePromptBound", 0.5);
        SettingItemPageRoadDesignStakeoutSetActivity screen = Robolectric.buildActivity(
                SettingItemPageRoadDesignStakeoutSetActivity.class, new Intent().putExtras(in)).setup().get();
        ((UISwitch) screen.findViewById(switchId)).toggle();
        if (interval != null)
            ((EditText) screen.findViewById(R.id.editTextLineLength)).setText(interval);
        ((EditText) screen.findViewById(R.id.editTextTipRange)).setText("1.5");
        // The test never calls setResult, so the screen itself must set RESULT_OK with its extras
        // when finishing.
        screen.finish();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getExtras();
    }

    @Test
    public void pointAndLineSettingsChangeWhatTheMapShows() {
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        Bundle in = new Bundle();
        in.putInt("StakeoutMode", 1);
        in.putBoolean("DisplayAllPoint", true);
        // Mode 1 with DisplayAllPoint true. Toggling the show-all-points switch must return false.
        Bundle out = settings(in, R.id.switchShowAllPoint, null);
        assertFalse(out.getBoolean("DisplayAllPoint"));
        assertEquals(1.5, out.getDouble("StakePromptBound"), 1e-9);
        CurveStakeLayer.getInstance().setShowAll(out.getBoolean("DisplayAllPoint"));
        assertFalse(CurveStakeLayer.getInstance().isShowAll());

        in = new Bundle();
        in.putInt("StakeoutMode", 2);
        in.putDouble("MileageInterval", 0);
        in.putBoolean("DisplayAllLine", false);
        // Mode 2 with interval 0 and DisplayAllLine false. Toggling the switch and typing 20 must
        // return true and 20.
        out = settings(in, R.id.switchShowAllLine, "20");
        assertTrue(out.getBoolean("DisplayAllLine"));
        assertEquals(20, out.getDouble("MileageInterval"), 1e-9);

        // a 100 m line with the interval set shows its mileage points on the map
        PointStakeLayer layer = PointStakeLayer.getInstance();
        CurvePoint2 line = new CurvePoint2();
        line.setName("L");
        // A line running 100 north from its start.
        line.setEndNorth(100);
        layer.clear();
        layer.addPoint(line);
        layer.setCurrentIndex(0);
        // The bounds match the counting canvas's 400 by 400 bitmap, and the zoom frames the line
        // so its labels are drawn.
        MapViewport.getInstance().setBounds(new Rect(0, 0, 400, 400));
        MapViewport.getInstance().zoomToRect(-10, 110, -60, 60, 0.8, false);
        // Counts the labels drawn before the settings are applied, so only the added mileage
        // labels are measured.
        CountingCanvas before = draw(layer);
        layer.setShowAll(out.getBoolean("DisplayAllLine"));
        layer.setMileageInterval(out.getDouble("MileageInterval"));
        // An interval of 20 over 100 m gives marks at 0, 20, 40, 60, 80 and 100, which is six
        // labels.
        assertEquals(6, draw(layer).texts - before.texts); // K0+000 ... K0+100
    }

    @Test
    public void openedWithoutSettingsClosesWithAResult() {
        // Even with no extras, the screen needs the config to exist.
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        SettingItemPageRoadDesignStakeoutSetActivity screen = Robolectric.buildActivity(
                SettingItemPageRoadDesignStakeoutSetActivity.class, new Intent()).setup().get();
        screen.finish();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }

    /** Counts the labels the layer draws. */
    static class CountingCanvas extends Canvas {
        int texts;

        CountingCanvas() {
            // The canvas is backed by a real bitmap, so calls the layer makes other than drawText
            // still run.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts++;
        }
    }

    /**
     * A fresh canvas on each call gives a count for that single draw.
     */
    private static CountingCanvas draw(PointStakeLayer layer) {
        CountingCanvas canvas = new CountingCanvas();
        layer.draw(canvas);
        return canvas;
    }
}
