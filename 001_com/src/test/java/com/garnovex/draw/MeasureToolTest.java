/*
 * Checks that MeasureTool turns three screen taps into a measured polyline and writes each leg's
 * length and the running total as labels. Drawing goes to a canvas that captures the text instead
 * of rendering it.
 */
package com.garnovex.draw;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.control.MapViewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureToolTest {

    /** Measure mode: taps become vertices and the drawn labels carry each leg and the running sum. */
    @Test
    public void measureSumsTheDistanceBetweenTappedPoints() {
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        MapViewport viewport = MapViewport.getInstance();
        viewport.setBounds(new Rect(0, 0, 400, 400));
        viewport.setScale(1.0); // one metre a pixel (no projection: degrees, shown as metres)
        MeasureTool tool = MeasureTool.getInstance();
        // MeasureTool is a singleton, so points left by earlier use are cleared first.
        tool.clearPoints();
        tool.addPoint(100, 100);
        tool.addPoint(130, 140);
        // Leg one, (100,100) to (130,140), is √(30²+40²) = 50, and leg two is 100. At one metre a
        // pixel this gives " 50.00m" and "03: 150.00m" at the third point, since 50 + 100 = 150.
        tool.addPoint(130, 240);

        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        tool.drawMeasure(canvas);
        assertTrue(texts.toString(), texts.contains(" 50.00m"));
        assertTrue(texts.toString(), texts.contains("03: 150.00m"));
    }
}
