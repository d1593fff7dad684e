/*
 * Gives whichever activity currently holds it dialogs for choosing where point data comes from,
 * and reads or converts the current position. getInstance builds one shared instance the first
 * time, creating four static option lists that the constructor fills from string resources. Later
 * calls only swap in the new activity and clear moreSelectItem. Each show method opens a
 * SelectDialog over one of those lists, and startInputActivity launches the manual input screen
 * for a result. The coordinate methods read the current fix from ActivationConfig and, where
 * needed, convert it through the project's coordinate transform.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.ActivationConfig;
import com.garnovex.project.ProjectManager;
import com.garnovex.surface.SurveyPointManagerPageInputActivity;

import java.util.ArrayList;
import java.util.Locale;

public class PointSelectManager {
    /**
     * Shared across activities; the lists are static too, so their strings stay as first loaded
     * until reset is called.
     */
    private static PointSelectManager instance = null;
    private Activity activity;
    private static ArrayList<String> basicItems;
    private static ArrayList<String> selectItems;
    private static ArrayList<String> fullItems;
    private static ArrayList<String> importItems;

    public static PointSelectManager getInstance(Activity activity) {
        if (PointSelectManager.instance == null){
            // The lists must exist before the constructor runs, because loadItemLists skips any
            // list that is null.
            basicItems = new ArrayList();
            selectItems = new ArrayList();
            fullItems = new ArrayList();
            importItems = new ArrayList();
            PointSelectManager.instance = new PointSelectManager(activity);
        } else{
            // An existing instance keeps its lists; only the activity changes, and moreSelectItem
            // goes back to false.
            PointSelectManager.instance.updateActivity(activity);
        }
        return PointSelectManager.instance;
    }

    public void reset() {
        // Clears the shared instance and all lists, so the next getInstance rebuilds everything
        // from its activity's resources.
        instance = null;
        basicItems = null;
        selectItems = null;
        fullItems = null;
        importItems = null;
    }

    /**
     * Each list is cleared before it is filled, so repeated loads never duplicate entries. basic
     * holds the location and other-manager sources; select puts manual input before those two;
     * full also appends file import; import offers only manual input and file import.
     */
    private void loadItemLists() {
        if (basicItems != null){
            basicItems.clear();
            basicItems.add(activity.getResources().getString(R.string.ToolLocationPointData));
            basicItems.add(activity.getResources().getString(R.string.ToolOtherPointManagerData));
        }
        if (selectItems != null){
            selectItems.clear();
            selectItems.add(activity.getResources().getString(R.string.ToolInputPointData));
            selectItems.add(activity.getResources().getString(R.string.ToolLocationPointData));
            selectItems.add(activity.getResources().getString(R.string.ToolOtherPointManagerData));
        }
        if (fullItems != null){
            fullItems.clear();
            fullItems.add(activity.getResources().getString(R.string.ToolInputPointData));
            fullItems.add(activity.getResources().getString(R.string.ToolLocationPointData));
            fullItems.add(activity.getResources().getString(R.string.ToolOtherPointManagerData));
            fullItems.add(activity.getResources().getString(R.string.SurveyMangerSelectFileImport));
        }
        if (importItems != null){
            importItems.clear();
            importItems.add(activity.getResources().getString(R.string.ToolInputPointData));
            importItems.add(activity.getResources().getString(R.string.SurveyMangerSelectFileImport));
        }
    }

    public void startInputActivity(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SurveyPointManagerPageInputActivity.class);
        Bundle bundle = new Bundle();
        // Passes the current multi-select flag to the input screen under the key MoreSelectItem.
        bundle.putBoolean("MoreSelectItem", moreSelectItem);
        intent.putExtras(bundle);
        // The result comes back to this activity's onActivityResult with the given requestCode.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    public PointSelectManager(Activity activity) {
        this.activity = activity;
        loadItemLists();
    }

    /**
     * All four show methods share the title and the fragment tag SelectDialog and pass
     * selectedIndex and dialogId straight through; they differ only in the list shown.
     */
    public void showBasicSelectDialog(int selectedIndex, int dialogId) {
        SelectDialog selectDialog = SelectDialog.newInstance(activity.getString
                (R.string.ToolExternalPointDataTitle), basicItems, selectedIndex, dialogId);

        selectDialog.show(activity.getFragmentManager(), "SelectDialog");
    }

    /**
     * Order is latitude, longitude, altitude; getSecondaryCoordinates gives the grid north, east and
     * height of the same fix.
     */
    public double[] getCurrentCoordinates()
    {
        double[] latLonAlt = new double[3];
        latLonAlt[0] = ActivationConfig.getInstance().getLatitude();
        latLonAlt[1] = ActivationConfig.getInstance().getLongitude();
        latLonAlt[2] = ActivationConfig.getInstance().getAltitude();

        return latLonAlt;
    }

    public double[] getSecondaryCoordinates()
    {
        // Returns the values ActivationConfig already holds, with no conversion here.
        double[] gridXyz = new double[3];
        gridXyz[0] = ActivationConfig.getInstance().getTransformedX();
        gridXyz[1] = ActivationConfig.getInstance().getTransformedY();
        gridXyz[2] = ActivationConfig.getInstance().getTransformedZ();

        return gridXyz;
    }

    /**
     * getInstance resets this flag, so it has to be set after fetching the instance and before
     * startInputActivity.
     */
    public void setMoreSelectItem(boolean moreSelect){
        moreSelectItem = moreSelect;
    }
    public double[] convertToPlaneCoordinates(String coordinate1, String coordinate2, String elevation)
    {
        double[] planeXyz = new double[3];
        double[] xCoord = new double[1];
        double[] yCoord = new double[1];
        double[] originalElevation = new double[1];

        // Double.valueOf throws NumberFormatException for non-numeric text and
        // NullPointerException for null, so callers must pass parseable strings; the three results
        // come back through one-element arrays.
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(Double.valueOf(coordinate1),
                Double.valueOf(coordinate2), Double.valueOf(elevation), xCoord, yCoord, originalElevation);
        planeXyz[0] = xCoord[0];
        planeXyz[1] = yCoord[0];
        planeXyz[2] = originalElevation[0];

        return planeXyz;
    }

    public void showInputSelectDialog(int selectedIndex, int dialogId) {
        SelectDialog selectDialog = SelectDialog.newInstance(activity.getString
                (R.string.ToolExternalPointDataTitle), selectItems, selectedIndex, dialogId);

        selectDialog.show(activity.getFragmentManager(), "SelectDialog");
    }

    public void updateActivity(Activity activity) {
        this.activity = activity;
        moreSelectItem = false;
    }

    public void showFullSelectDialog(int selectedIndex, int dialogId) {
        SelectDialog selectDialog = SelectDialog.newInstance(activity.getString
                (R.string.ToolExternalPointDataTitle), fullItems, selectedIndex, dialogId);

        selectDialog.show(activity.getFragmentManager(), "SelectDialog");
    }

    public void showImportSelectDialog(int selectedIndex, int dialogId) {
        SelectDialog selectDialog = SelectDialog.newInstance(activity.getString
                (R.string.ToolExternalPointDataTitle), importItems, selectedIndex, dialogId);

        selectDialog.show(activity.getFragmentManager(), "SelectDialog");
    }

    public String[] getFormattedCoordinates() {
        // Same conversion as convertToPlaneCoordinates, applied to the current fix from
        // ActivationConfig.
        double[] coords = new double[]{ActivationConfig.getInstance().getLatitude(), ActivationConfig.getInstance().getLongitude(), ActivationConfig.getInstance().getAltitude()};
        double[] xCoord = new double[1];
        double[] yCoord = new double[1];
        double[] originalElevation = new double[1];

        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(coords[0],
                coords[1], coords[2], xCoord, yCoord, originalElevation);
        double[] planeCoords =new double[]{xCoord[0], yCoord[0], originalElevation[0]};

        // Locale.ENGLISH makes any decimal separator a period whatever the device locale, so the
        // strings parse back with Double.valueOf.
        return new String[]{String.format(Locale.ENGLISH, GeoUtils.format3Decimals, planeCoords[0]),
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, planeCoords[1]),
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, planeCoords[2])};
    }

    /**
     * Public and per instance; read by startInputActivity and cleared by updateActivity.
     */
    public boolean moreSelectItem = false;
}
