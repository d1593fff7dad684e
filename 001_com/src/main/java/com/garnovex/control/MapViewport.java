/*
 * Keeps the map's view state in one shared instance: the world point (offsetX, offsetY) shown at
 * the centre of the screen rectangle bounds, and world units per pixel in scaleX and scaleY.
 * Conversion methods map single points and flat pair arrays between screen and world using that
 * state, with world Y growing upward while screen Y grows downward. Pan, zoom, recentre and
 * zoom-to-rectangle change the state and then call markDirty on the layer manager. setBounds must
 * be called before converting, since the conversions read bounds without a null check. Under
 * PT_NULL the stored scale is divided by 103000, and getScaleX, setScale, toDistance and toPixels
 * convert across that factor.
 */
package com.garnovex.control;

import android.graphics.Rect;

import com.garnovex.coordtransform.ProjectType;
import com.garnovex.draw.LayerManager;
import com.garnovex.project.ProjectManager;

public class MapViewport {
    /**
     * World coordinate shown at the centre of bounds; pan, zoom and recentring move it, and every
     * conversion reads it.
     */
    private double offsetX = 10.0;
    private double offsetY = 10.0;
    /**
     * World units per screen pixel; zoomAt always sets both axes to the same value, and zoomToRect
     * does too unless told not to update scale.
     */
    private double scaleX = 1.5;
    private double scaleY = 1.5;

    /**
     * Rate that zoomToRectDefault passes to zoomToRect; 1.0 fits the rectangle's span exactly
     * across the screen.
     */
    private double defaultScale = 1.0;


    /**
     * Screen rectangle in pixels; null until setBounds, and while null pan, zoomAt, zoomToRect and
     * setCenter do nothing.
     */
    private Rect bounds = null;

    private static MapViewport instance;

    /**
     * Lazily creates the single shared viewport on the first call; later calls return the same
     * object.
     */
    public static MapViewport getInstance() {
        if (instance == null)
            instance = new MapViewport();
        return instance;
    }

    public void setDefaultScale(double scale) {
        this.defaultScale = scale;
    }

    // World coordinates are given as (Y, X): Y follows the vertical screen axis.
    public void screenToWorldPoint(float screenX, float screenY, double[] worldY, double[] worldX) {
        // Example: bounds 0..1000 by 0..800 has centre (500, 400); with offsets 10 and scale 1.5,
        // screen (600, 300) gives worldX 10 + 100*1.5 = 160 and worldY 10 + (400 - 300)*1.5 = 160.
        worldY[0] = offsetY + ((bounds.top + bounds.bottom) / 2.0 - screenY) * scaleY;
        worldX[0] = offsetX + (screenX - (bounds.left + bounds.right) / 2.0) * scaleX;
    }

    public void worldToScreenPoint(double worldY, double worldX, float[] screenX, float[] screenY) {
        // Outputs start at 0 and stay 0 when the tested scale is too near zero to divide by.
        screenX[0] = 0;
        screenY[0] = 0;
        if (scaleY > 0.00000000000001)
            screenX[0] = (float) ((bounds.left + bounds.right) / 2.0 + (worldX - offsetX) / scaleX);
        if (scaleX > 0.00000000000001)
            screenY[0] = (float) ((bounds.top + bounds.bottom) / 2.0 - (worldY - offsetY) / scaleY);
    }

    public void pan(float x, float y) {
        // Moves under one pixel on both axes return early, so jitter causes no redraw.
        if (Math.abs(x) < 1 && Math.abs(y) < 1)
            return;
        if (bounds != null) {
            // A positive y raises offsetY because world Y grows upward, and a positive x lowers
            // offsetX, so the content moves with the drag.
            offsetY += scaleY * y;
            offsetX -= scaleX * x;
            LayerManager.getInstance().markDirty();
        }
    }

    public void zoomAt(float screenX, float screenY, double ratio) {
        if (Math.abs(ratio - 1.0) < 0.01)
            return;
        if (bounds == null)
            return;
        // When both coordinates are zero or negative, the zoom is anchored at the centre of bounds
        // instead, computed with integer division.
        if (screenX <= 0 && screenY <= 0) {
            screenX = (bounds.left + bounds.right) / 2;
            screenY = (bounds.top + bounds.bottom) / 2;
        }
        // World point under the anchor before scaling; the offsets are recomputed at the end so
        // this point stays under the same pixel.
        double dWorldX = offsetX + (screenX - (bounds.left + bounds.right) / 2.0) * scaleX;
        double dWorldY = offsetY + ((bounds.top + bounds.bottom) / 2.0 - screenY) * scaleY;

        // A ratio above 1 shrinks units per pixel and zooms in; the larger of the two new scales
        // is then used for both axes.
        scaleY = scaleY / ratio;
        scaleX = scaleX / ratio;
        if (scaleY > scaleX)
            scaleX = scaleY;
        else
            scaleY = scaleX;

        // Under PT_NULL the stored scale times 103000 is clamped to 0.001..5000; otherwise the
        // scale itself is clamped to that range.
        if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
            if (scaleY * 103000 < 0.001) {
                scaleX = scaleY = 0.001 / 103000;
            }
            else if (scaleY * 103000 > 5000) {
                scaleX = scaleY = 5000.0 / 103000.0;
            }
        } else {
            if (scaleY < 0.001) {
                scaleY = 0.001;
                scaleX = 0.001;
            } else if (scaleY > 5000) {
                scaleX = scaleY = 5000;
            }
        }
        // Example: anchor x 700 in bounds 0..1000, offsetX 0 and scaleX 2 give world 400; ratio 2
        // makes the scale 1, so offsetX becomes 400 - 1*200 = 200, and pixel 700 maps back to 400.
        offsetY = dWorldY - scaleY * (((bounds.top + bounds.bottom) / 2.0) - screenY);
        offsetX = dWorldX - scaleX * (screenX - (bounds.left + bounds.right) / 2.0);

        LayerManager.getInstance().markDirty();
    }

    public double[] screenToWorld(float[] screen) {
        final double[] world = new double[screen.length];
        // Reads (screenX, screenY) pairs and writes (worldY, worldX) at the same indices; the loop
        // advances two per pass, and for an odd length the last slot stays 0.
        for (int i = 0; i < screen.length - 1; i++) {
            double dScreenX = screen[i];
            double dScreenY = screen[++i];

            world[i - 1] = offsetY + ((bounds.top + bounds.bottom) / 2.0 - dScreenY) * scaleY;
            world[i] = offsetX + (dScreenX - (bounds.left + bounds.right) / 2.0) * scaleX;
        }
        return world;
    }

    public float[] worldToScreen(double[] world) {
        final float[] screen = new float[world.length];

        // Returns all zeros when either scale is too near zero to divide by.
        if (scaleY < 0.00000000000001 || scaleX < 0.00000000000001)
            return screen;

        // Reads (worldY, worldX) pairs and writes (screenX, screenY) at the same indices.
        for (int i = 0; i < world.length - 1; i++) {
            double dWorldY = world[i];
            double dWorldX = world[++i];

            screen[i - 1] = (float) ((bounds.left + bounds.right) / 2.0 + (dWorldX - offsetX) / scaleX);
            screen[i] = (float) ((bounds.top + bounds.bottom) / 2.0 - (dWorldY - offsetY) / scaleY);
        }

        return screen;
    }

    /**
     * Uses the vertical scale; under PT_NULL the result is multiplied back by 103000.
     */
    public double toDistance(float pixels) {
        double dDistance = pixels * scaleY;
        if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL)
            dDistance *= 103000.0;
        return dDistance;
    }

    public float toPixels(double meters) {
        double dScaleY = scaleY;
        if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL)
            dScaleY *= 103000;

        // A scale this close to zero would blow up the division, so 0 pixels is returned.
        if (dScaleY < 0.0000000001)
            return 0;

        // Lengths of 0.2 or less, including zero and negatives, are sized as 0.2, so they never
        // get zero pixels.
        if(meters <= 0.2)
            return (float) (0.2 / dScaleY);
        else
            return (float) (meters / dScaleY);
    }

    /**
     * The array is [y1, x1, y2, x2] in world units; the first corner becomes left and bottom and
     * the second right and top, since a larger world Y maps to a smaller screen Y.
     */
    public Rect toRect(double[] bounds) {
        float[] screenPoints = worldToScreen(bounds);

        Rect rect = new Rect();
        rect.left = (int) screenPoints[0];
        rect.bottom = (int) screenPoints[1];
        rect.right = (int) screenPoints[2];
        rect.top = (int) screenPoints[3];
        return rect;
    }

    /**
     * Inverse of toRect: returns worldY and worldX for the left-bottom corner, then for the
     * right-top corner.
     */
    public double[] rectToWorld(Rect rect) {
        return screenToWorld(new float[]{
                rect.left,
                rect.bottom,
                rect.right,
                rect.top,
        });
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    /**
     * Returns the scale in the units setScale takes, so setScale(getScaleX()) leaves the stored
     * scale unchanged.
     */
    public double getScaleX() {
        double dScaleX = scaleX;
        if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL)
            dScaleX *= 103000.0;
        return dScaleX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Sets both axes to one scale; under PT_NULL the value is divided by 103000 to match the
     * stored units.
     */
    public void setScale(double scale) {
        if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL)
            scale /= 103000.0;
        this.scaleX = this.scaleY = scale;
    }

    public void setBounds(Rect bounds) {
        // On a width change, pans by a quarter of the size change (integer division) before
        // adopting the new rectangle; the first call only stores it. Example: width 1000 to 800
        // pans x by 50.
        if (this.bounds != null && this.bounds.width() != bounds.width()) {
            pan((this.bounds.width() - bounds.width()) / 4, (bounds.height() - this.bounds.height()) / 4);
        }
        this.bounds = bounds;
    }

    public boolean zoomToRect(double dY1, double dY2, double dX1, double dX2, double dRate, boolean bDontUpdateScale) {
        // Fails on an empty or inverted rectangle or while bounds is unset.
        if ((dY2 <= dY1) || (dX2 <= dX1) || (null == bounds)) {
            // A degenerate rectangle just recenters the view on its corner.
            if (Math.abs(dY2 - dY1) < 1e-08 || Math.abs(dX2 - dX1) < 1e-08)
                setCenter(dY1, dX1, true);
            return false;
        }

        // Example: 100 units across 1000 pixels at dRate 1 gives 0.1 units per pixel.
        scaleX = (dX2 - dX1) / (bounds.width() * dRate);
        scaleY = (dY2 - dY1) / (bounds.height() * dRate);

        // With bDontUpdateScale the axes keep separate fitted scales and skip clamping; otherwise
        // the larger scale wins so the whole rectangle fits, then it is clamped as in zoomAt.
        if (!bDontUpdateScale) {
            if (scaleY > scaleX)
                scaleX = scaleY;
            else
                scaleY = scaleX;

            if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
                if (scaleY * 103000 < 0.001) {
                    scaleX = scaleY = 0.001 / 103000;
                }
                else if (scaleY * 103000 > 5000) {
                    scaleY = scaleX = 5000.0 / 103000.0;
                }
            } else {
                if (scaleY < 0.001) {
                    scaleX = scaleY = 0.001;
                } else if (scaleY > 5000) {
                    scaleX = scaleY = 5000;
                }
            }
        }

        // The view is centred on the rectangle's midpoint.
        offsetX = (dX1 + dX2) / 2;
        offsetY = (dY1 + dY2) / 2;

        LayerManager.getInstance().markDirty();

        return true;
    }

    public boolean zoomToRectDefault(double dY1, double dY2, double dX1, double dX2, boolean bDontUpdateScale) {
        return zoomToRect(dY1, dY2, dX1, dX2, defaultScale, bDontUpdateScale);
    }


    /**
     * Returns true only when the view actually moved.
     */
    public boolean setCenter(double y, double x, boolean force) {
        if (bounds == null)
            return false;

        // Caps the scale at 5 in getScaleX units before recentring.
        if (getScaleX() > 5)
            setScale(5);

        // Without force, nothing moves if the point already lies in a window from width/40 pixels
        // before offsetX to 19/40 of the width after it, and likewise on Y. Example: width 800,
        // scaleX 1 and offsetX 0 give the X window -20..380.
        if (!force) {
            double dRight = offsetX + bounds.width() * 19.0 / 40.0 * scaleX;
            double dBottom = offsetY + bounds.height() * 19.0 / 40.0 * scaleY;
            if (!(offsetX - bounds.width() / 40 * scaleX > x) && !(dRight < x) &&
                    !(offsetY - bounds.height() / 40 * scaleY > y) && !(dBottom < y)) {
                return false;
            }
        }

        offsetX = x;
        offsetY = y;

        LayerManager.getInstance().markDirty();

        return true;
    }
}
