package com.garnovex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;

import com.garnovex.control.MapViewport;
import com.garnovex.export.FeatureExportTest;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A polygon being drawn: a vertex moved on the map and the move undone and redone; a vertex added and undone. */
@RunWith(RobolectricTestRunner.class)
public class FeatureEditTest {

    private static PointRecord at(double north, double east) {
        PointRecord p = new PointRecord();
        p.setNorthing(north);
        p.setEasting(east);
        return p;
    }

    /** North of each vertex of the feature, read back from the data file. */
    private static List<Double> norths(int feature) {
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        List<Double> norths = new ArrayList<>();
        PointRecord p = new PointRecord();
        for (int v = doc.indexOfRecord(2, feature); v >= 0; v = doc.nextRecordIndex(2, feature)) {
            doc.getPoint(v, p);
            norths.add(p.getNorth());
        }
        return norths;
    }

    @Test
    public void vertexMoveAndInsertUndoAndRedo() throws Exception {
        FeatureExportTest.newProject("edit");
        FeatureEditor editor = FeatureEditor.getInstance();
        int feature = editor.createFeature(2, Arrays.asList("A1"));
        for (double[] p : new double[][]{{100, 200}, {100, 300}, {150, 300}})
            assertTrue(editor.insertNext(at(p[0], p[1])));
        // With no vertex selected, each point goes in at position 0.
        assertEquals(Arrays.asList(150.0, 100.0, 100.0), norths(feature));

        MapViewport.getInstance().setBounds(new Rect(0, 0, 480, 800)); // as the map view's layout sets it
        float[] x = new float[1], y = new float[1];
        MapViewport.getInstance().worldToScreenPoint(150, 300, x, y);
        assertTrue(editor.selectNearestVertex(new PointF(x[0] - 2, y[0] - 2), new PointF(x[0] + 2, y[0] + 2)));
        assertTrue(editor.moveCurrent(at(160, 310)));
        assertEquals(Arrays.asList(160.0, 100.0, 100.0), norths(feature));
        assertTrue(editor.undo());
        assertEquals(Arrays.asList(150.0, 100.0, 100.0), norths(feature));
        assertTrue(editor.redo());
        assertEquals(Arrays.asList(160.0, 100.0, 100.0), norths(feature));

        assertTrue(editor.insertNext(at(120, 250)));
        assertEquals(4, editor.getFeature(2, feature).getVertexCount());
        assertTrue(editor.undo());
        assertEquals(Arrays.asList(160.0, 100.0, 100.0), norths(feature));
        assertEquals(3, editor.getFeature(2, feature).getVertexCount());
        assertTrue(editor.closeFeature());
        assertFalse(editor.undo());
    }

    /** A new triangle: its last vertex cannot be taken back, so undo says so and finishing the edit ends. */
    @Test
    public void triangleEditIsFinished() throws Exception {
        FeatureExportTest.newProject("finish");
        FeatureEditor editor = FeatureEditor.getInstance();
        int feature = editor.createFeature(2, Arrays.asList("A2"));
        for (double[] p : new double[][]{{100, 200}, {100, 300}, {150, 300}})
            assertTrue(editor.insertNext(at(p[0], p[1])));
        assertFalse(editor.undo());
        assertTrue(editor.finishEditing());
        assertEquals(3, editor.getFeature(2, feature).getVertexCount());
    }
}
