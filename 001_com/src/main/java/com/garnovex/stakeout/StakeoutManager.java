/*
 * Keeps the single stakeout session for a project. It lists the point (.skp), line (.skl) and,
 * when curveEnabled is set, arc (.arc) files in the project's stakeout folder, and it loads one of
 * them into the layer singleton that dataType selects. calculate records each position fix, asks
 * the active layer for the offset to the target, can zoom the map, and plays an arrival sound once
 * per approach. draw then renders the layer, a line from the fix to the target and range rings
 * around it. Each load method and addLine first call reset, which saves the working point or line
 * set to a default file before clearing it.
 */
package com.garnovex.stakeout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.control.MapViewport;
import com.garnovex.curvelib.CurveArcFile;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.curvelib.eDataType;
import com.garnovex.curvelib.eFileError;
import com.garnovex.curvelib.eStakeMode;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;

public class StakeoutManager {
    /**
     * Lazily created singleton; getInstance fills its items and result before anything else can
     * use it.
     */
    private static StakeoutManager instance = null;

    /**
     * Creates the list and the shared result before calling refreshItems, which adds to items,
     * while calculate and reset write into result. curveEnabled must be set before the first call
     * for arc files to appear in the initial listing.
     */
    public static StakeoutManager getInstance() {
        if (null == instance) {
			instance = new StakeoutManager();
            instance.items = new ArrayList<StakeInfo>();
            instance.result = new StakeoutResult();
            
            instance.refreshItems();
		}
		return instance;
    }

    /**
     * True once a fix has come within the prompt bound. It stops the sound from repeating until a
     * fix at or beyond the bound, reset or setArrived clears it.
     */
    boolean  arrived = false;

    /**
     * When false, calculate neither plays the sound nor marks arrival.
     */
    private boolean arrivalAlert = true;

    /**
     * Name of the loaded file, empty when none is loaded; its .skp or .skl extension tells reset
     * which default file to save to.
     */
    private String fileName = "";

    /**
     * One object filled in place by the active layer's locate and returned by every calculate
     * call, so a caller holding it sees later updates.
     */
    private StakeoutResult result = null;

    /**
     * Last fix passed to calculate; draw uses it as the start of the aiming line.
     */
    private double startX = 0.0, startY = 0.0;

    private Paint paint = new Paint();

    private Bitmap bitmap = null;

    /**
     * Dispatches on dataType: POINT goes to CurveStakeLayer, LINE to PointStakeLayer and CURVE to
     * RoadStakeLayer. With no data loaded it returns null and leaves the arrival state untouched.
     */
    public StakeoutResult calculate(double x, double y, double z) {
        startX = x;
        startY = y;
        
        eFileError status;
        switch (dataType) {
            case SCD_STAKEOUT_DATA_TYPE_POINT:
                status = CurveStakeLayer.getInstance().locate(x, y, z, result);
                break;
            case SCD_STAKEOUT_DATA_TYPE_LINE:
                status = PointStakeLayer.getInstance().locate(x, y, z, result);
                break;
            case SCD_STAKEOUT_DATA_TYPE_CURVE:
                status = RoadStakeLayer.getInstance().locate(x, y, z, result);
                break;
            default:
                return null;
        }

        // A failed locate sets the distance to 1e10, which is above the 1e9 cutoff draw uses to
        // hide the target, and it clears arrived unless the prompt bound exceeds that value.
        if (eFileError.SCD_SUCCEED != status) {
        	result.setDistance(1e10);
        } else {
            // 放样自动缩放
            boolean isUseAutoZoom = BasicConfig.getInstance(null).isStakeUseAutoZoom();

            // Zooms to the box spanning the fix and the target at x+dx, y+dy, skipped within 0.1
            // so the view stops jumping near the spot. For x=100, y=200, dx=-5, dy=3 the box is x
            // 95..100, y 200..203.
            if (isUseAutoZoom) {
                if (result.getDistance() > 0.1) {
                    double minx = Math.min(x, x + result.getDx() );
                    double maxx = Math.max(x, x + result.getDx() );
                    double miny = Math.min(y, y + result.getDy() );
                    double maxy = Math.max(y, y + result.getDy() );
                    MapViewport.getInstance().zoomToRect(minx, maxx, miny, maxy, 0.8, false);
                }
            }
        }

        // 判断距离
        if (result.getDistance() < BasicConfig.getInstance(null).getStakePromptBound() ) {
            // Edge-triggered: the sound plays on the first fix inside the bound and not again
            // until a fix at or beyond the bound resets arrived.
            if (!arrived && arrivalAlert) {
                arrived = true;
                SoundManager.getInstance().playSlotZero();
            }
        } else {
            arrived = false;
        }

        return result;
    }

    /** The selected item of the point or line being staked, -1 when neither is. */
    public int getSelectedIndex() {
        switch (dataType) {
            case SCD_STAKEOUT_DATA_TYPE_POINT:
                return CurveStakeLayer.getInstance().getCurrentIndex();
            case SCD_STAKEOUT_DATA_TYPE_LINE:
                return PointStakeLayer.getInstance().getCurrentIndex();
            default:
                return -1;
        }
    }

    public String getItemName(int index) {
        return items.get(index).name;
    }

    /**
     * Gates arc files in both addFile and refreshItems.
     */
    static public boolean curveEnabled = false;

    public eDataType getDataType() {
		return dataType;
	}

	public StakeInfo getItem(int index) {
        // Returns null for an out-of-range index instead of throwing.
        if (index < 0 || index >= items.size() ) {
            return null;
        }

        return items.get(index);
    }

    /**
     * Decodes the target marker only on the first call and sets up the shared stroke paint; draw
     * needs this bitmap before it can show a target.
     */
    public void loadTargetBitmap(Resources r, int bitmapID) {
        if (null != bitmap)
            return;

        bitmap = BitmapFactory.decodeResource(r, bitmapID);

        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Draws the active layer first, then the aiming overlay from the last calculate result on top
     * of it.
     */
    public void draw(final Canvas canvas) {
        switch (dataType) {
            case SCD_STAKEOUT_DATA_TYPE_POINT:
                CurveStakeLayer.getInstance().draw(canvas);
                break;
            case SCD_STAKEOUT_DATA_TYPE_LINE:
                PointStakeLayer.getInstance().draw(canvas);
                break;
            case SCD_STAKEOUT_DATA_TYPE_CURVE:
                RoadStakeLayer.getInstance().draw(canvas);
                break;
        }


        if (null == result) {
            return;
        }

        // Only a located target is drawn; after reset or a failed locate the distance is 1e10.
        if (result.getDistance() < 1e9) {
            double xy[] = {startX, startY};
            float start[] = MapViewport.getInstance().worldToScreen(xy);

            xy[0] = startX + result.getDx();
            xy[1] = startY + result.getDy();

            float end[] = MapViewport.getInstance().worldToScreen(xy);

            // Centres the marker horizontally on the target with the target three quarters of the
            // way down the image. A 40x40 bitmap gets its top-left corner at (end.x-20, end.y-30).
            canvas.drawBitmap(bitmap, end[0] - bitmap.getWidth() / 2, end[1] - bitmap.getHeight() * 3 / 4, new Paint());

            Path aimPath = new Path();
            // newp here and p below are the same shared Paint, so each block sets its colour and
            // width again before drawing.
            final Paint newp = paint;
            newp.setColor(Color.RED);
            newp.setStrokeWidth(2);
            aimPath.moveTo(start[0], start[1]);
            aimPath.lineTo(end[0], end[1]);
            canvas.drawPath(aimPath, newp);
            canvas.drawLine(start[0], start[1], end[0], end[1], newp);

            // Draws rings at the prompt bound converted to pixels and at two thirds and one third
            // of it. A bound of 30 px gives radii 30, 20 and 10.
            if (result.getDistance() <= BasicConfig.getInstance(null).getStakePromptBound() ) {
                float pix = MapViewport.getInstance().toPixels(BasicConfig.getInstance(null).getStakePromptBound());
                Paint p = paint;
                p.setColor(Color.BLACK);
                p.setStrokeWidth(2);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(end[0], end[1], pix, p);
                p.setStrokeWidth(1);
                pix /= 3.0f;
                canvas.drawCircle(end[0], end[1], pix * 2, p);
                canvas.drawCircle(end[0], end[1], pix, p);
            }
        }
    }

    /**
     * Appends a point with x as north and y as east. Only the first point in an empty layer
     * switches to point staking and selects it. It does not reset, so it adds to whatever point
     * set is loaded.
     */
    public void addPoint(String name, double x, double y, double z) {
        CurvePoint point = new CurvePoint();
        point.setName(name);
        point.setNorth(x);
        point.setEast(y);
        point.setHeight(z);
        CurveStakeLayer.getInstance().addPoint(point);

        if (CurveStakeLayer.getInstance().getCount() == 1) {
        	dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_POINT;
        	CurveStakeLayer.getInstance().setCurrentIndex(0);
        }
    }

    /**
     * Builds connected segments from a flat array of north/east pairs, each segment starting where
     * the previous one ends, and ignores fewer than two pairs. reset first saves and clears the
     * previous set, and no segment is selected afterwards.
     */
    public void addLine(String name, double[] points) {
        if (points.length < 4) {
            return;
        }

        reset();
        dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_LINE;

        PointStakeLayer.getInstance().setCurrentIndex(-1);
        // 相邻两个坐标对构成一条线段
        for (int i = 2; i < points.length; i++) {
            CurvePoint2 point = new CurvePoint2();
            point.setStartMileage(0.0);
            if (points.length == 4) {
                point.setName(name);
            } else {
            	 point.setName(name + "_" + i/2);
            }
           
            point.setStartNorth(points[i - 2]);
            point.setStartEast(points[i - 1]);
            point.setEndNorth(points[i++]);
            point.setEndEast(points[i]);

            PointStakeLayer.getInstance().addPoint(point);
        }
    }

    public void setArrived(boolean newValue) {
        arrived = newValue;
    }

    /**
     * Opens a file from the project's stakeout folder and picks the layer by the extension found
     * anywhere after the first character. On any failure it returns false with the mode NULL and
     * no file name, because reset already ran.
     */
    public boolean loadFile(String name) {
        reset();
        String filePath = ProjectManager.getInstance().getStakeoutPath() + "/" + name;

        if (name.indexOf(".skp") > 0 ) {
            if (eFileError.SCD_SUCCEED != CurveStakeLayer.getInstance().load(filePath)) {
                return false;
            }
            dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_POINT;

            boolean isLastPoint = BasicConfig.getInstance(null).isStakeLastPoint();                                        
            if (isLastPoint) {
                // Re-applying the index the layer holds after load keeps the last staked point;
                // otherwise staking restarts at the first one.
                CurveStakeLayer.getInstance().setCurrentIndex(CurveStakeLayer.getInstance().getCurrentIndex());
            } else {
            	CurveStakeLayer.getInstance().setCurrentIndex(0);
            }

        } else if (name.indexOf(".skl") > 0 ) {
            if (eFileError.SCD_SUCCEED != PointStakeLayer.getInstance().load(filePath)) {
                return false;
            }
            
            dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_LINE;

            boolean isLastLine = BasicConfig.getInstance(null).isStakeLastLine();
            if (isLastLine) {
                PointStakeLayer.getInstance().setCurrentIndex(PointStakeLayer.getInstance().getCurrentIndex());
            } else {
            	PointStakeLayer.getInstance().setCurrentIndex(0);
            }
        } else if (name.indexOf(".arc") > 0 ) {
            if (eFileError.SCD_SUCCEED != RoadStakeLayer.getInstance().load(filePath)) {
                return false;
            }
            dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_CURVE;
            // Arc files start in road mode with index -1.
            RoadStakeLayer.getInstance().select(eStakeMode.SCD_STAKE_OUT_TYPE_ROAD, -1);
        } else {
            return false;
        }

        // Set only on success, so a later reset saves only a set that actually loaded.
        fileName = name;
        return true;
    }

    public void setArrivalAlert(boolean newValue) {
        arrivalAlert = newValue;
    }

    /**
     * Restores the point set that reset saved; naming it default.skp makes the next reset save it
     * back to the same file. Returns false if the file is missing or fails to load.
     */
    public boolean loadDefaultPoint() {
        reset();

        File file = new File(getDefaultPointPath());
        if (file.exists()) {
            if (eFileError.SCD_SUCCEED != CurveStakeLayer.getInstance().load(getDefaultPointPath())) {
                return false;
            }
            
            dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_POINT;
            if (BasicConfig.getInstance(null).isStakeLastPoint()) {
            	CurveStakeLayer.getInstance().setCurrentIndex(CurveStakeLayer.getInstance().getCurrentIndex());
            } else {
            	CurveStakeLayer.getInstance().setCurrentIndex(0);
            }

            fileName = "default.skp";
            return true;
        }

        return false;
    }

    /**
     * Case-insensitive, so addFile treats names that differ only in case as duplicates.
     */
    public boolean containsItem(String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.compareToIgnoreCase(name) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Line counterpart of loadDefaultPoint, using default.skl.
     */
    public boolean loadDefaultLine() {
        reset();

        File file = new File(getDefaultLinePath());
        if (file.exists()) {
            if (eFileError.SCD_SUCCEED != PointStakeLayer.getInstance().load(getDefaultLinePath())) {
                return false;
            }
            
            dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_LINE;
            if (BasicConfig.getInstance(null).isStakeLastLine()) {
            	PointStakeLayer.getInstance().setCurrentIndex(PointStakeLayer.getInstance().getCurrentIndex());
            } else {
            	PointStakeLayer.getInstance().setCurrentIndex(0);
            }

            fileName = "default.skl";
            return true;
        }

        return false;
    }

    /**
     * Deletes the file on disk and then drops the entry; returns false only for an out-of-range
     * index.
     */
    public boolean removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return false;
        }

        String name = items.get(index).name;
        FileUtil.deleteRecursively(new File(ProjectManager.getInstance().getStakeoutPath() + "/" + name));
        items.remove(index);
        return true;
    }

    /**
     * Registers a file by name without copying it. The type comes from which loader accepts the
     * content, not from the extension: a point collection is tried first, then a line file, then
     * an arc file when curveEnabled. A name already listed is rejected.
     */
    public boolean addFile(String filePath) {
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);

        if (containsItem(fileName)) {
            return false;
        }

        StakeInfo item = null;
        CurveCollection collection = new CurveCollection();
        
        if (eFileError.SCD_SUCCEED == collection.load(filePath)) {
            item = new StakeInfo();
            item.type = eDataType.SCD_STAKEOUT_DATA_TYPE_POINT;
        } else {
            CurveFile curveFile = new CurveFile();

            if (eFileError.SCD_SUCCEED == curveFile.load(filePath)) {
                item = new StakeInfo();
                item.type = eDataType.SCD_STAKEOUT_DATA_TYPE_LINE;
            } else {
                if (!curveEnabled) {
                    return false;
                }

                CurveArcFile curve = new CurveArcFile();
                if (eFileError.SCD_SUCCEED != curve.load(filePath)) {
                    return false;
                }
                item = new StakeInfo();
                item.type = eDataType.SCD_STAKEOUT_DATA_TYPE_CURVE;
            }
        }

        item.name = fileName;
        items.add(item);

        return true;
    }

    public String getDefaultPointPath() {
        return ProjectManager.getInstance().getProjectConfigPath() + "/default.skp";
    }

    public String getDefaultLinePath() {
        return ProjectManager.getInstance().getProjectConfigPath() + "/default.skl";
    }

    /**
     * Saves the working point or line set to its default file when one was loaded, then clears
     * those two layers and marks the result as not located. RoadStakeLayer is not cleared here.
     */
    public void reset() {
        arrived = false;
        dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_NULL;

        if (fileName.length() > 0) {
            if (fileName.indexOf(".skp") > 0) {
                CurveStakeLayer.getInstance().save(getDefaultPointPath());
            } else if (fileName.indexOf(".skl") > 0) {
                PointStakeLayer.getInstance().save (getDefaultLinePath());
            }
        }
        fileName = "";

        CurveStakeLayer.getInstance().clear();
        PointStakeLayer.getInstance().clear();

        result.setIndex(-1);
        result.setDistance(1e10);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds the list from the stakeout folder by suffix and keeps only files that load: points
     * first, then lines, then arcs when curveEnabled. One loader object per type is reused for
     * every file.
     */
    public void refreshItems() {
        items.clear();

        File[] allFiles = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getStakeoutPath(), "skp");
        StakeInfo item = null;
        CurveCollection collection = new CurveCollection();
        for (int i = 0; i < allFiles.length; i++) {
            String path = ProjectManager.getInstance().getStakeoutPath() + "/" + allFiles[i].getName();
            if (eFileError.SCD_SUCCEED == collection.load(path)) {
                item = new StakeInfo();
                item.type = eDataType.SCD_STAKEOUT_DATA_TYPE_POINT;
                item.name = allFiles[i].getName();
                items.add(item);
            }
        }
        
        allFiles = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getStakeoutPath(), "skl");
        CurveFile curveFile = new CurveFile();
        for (int i = 0; i < allFiles.length; i++) {
            String path = ProjectManager.getInstance().getStakeoutPath() + "/" + allFiles[i].getName();
            if (eFileError.SCD_SUCCEED == curveFile.load(path)) {
                item = new StakeInfo();
                item.type = eDataType.SCD_STAKEOUT_DATA_TYPE_LINE;
                item.name = allFiles[i].getName();
                items.add(item);
            }
        }

        if (!curveEnabled) {
            return;
        }
        
        allFiles = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getStakeoutPath(), "arc");
        CurveArcFile curve = new CurveArcFile();
        for (int i = 0; i < allFiles.length; i++) {
            String path = ProjectManager.getInstance().getStakeoutPath() + "/" + allFiles[i].getName();
            if (eFileError.SCD_SUCCEED == curve.load(path)) {
                item = new StakeInfo();
                item.type = eDataType.SCD_STAKEOUT_DATA_TYPE_CURVE;
                item.name = allFiles[i].getName();
                items.add(item);
            }
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileLabel() {
        if (null != fileName && fileName.length() > 0) {
            return "";
        }

        if(eDataType.SCD_STAKEOUT_DATA_TYPE_POINT == dataType) {
        } else if (eDataType.SCD_STAKEOUT_DATA_TYPE_LINE == dataType) {
        }

        return "";
    }

    /**
     * Stays NULL until a file or data is loaded; it selects the layer that calculate, draw and
     * getSelectedIndex use.
     */
    private eDataType dataType = eDataType.SCD_STAKEOUT_DATA_TYPE_NULL;

    /**
     * Stakeout files offered for selection; refreshItems builds the list and addFile and
     * removeItem change it.
     */
    private ArrayList<StakeInfo> items = null;
}
