/*
 * Handles a surveyed point: in auto-collect mode it saves the point at once; otherwise it opens
 * the save screen with the point's values and finishes the save in onResult when that screen
 * returns. onResult builds a description list from the returned bundle, exports a control-point
 * HTML report and offers to open it, corrects the heights for a changed antenna height, then saves
 * the point. When backward difference is on and the collect type is immediate, it also appends a
 * record line through writeRecord and opens the backward-difference timing screen. onPointReceived
 * stores the point in the inherited point field and onResult reuses it, so onResult relies on
 * onPointReceived having run first.
 */
package com.garnovex.surface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.garnovex.autocollect.ControlPointReport;
import com.garnovex.basiccommon.ActivityController;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.SurveyCollectManager;
import com.garnovex.basiccommon.UIStatePar;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;
import com.garnovex.fileimport.ByteFileWriter;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.setting.SettingItemPageBackwardDifferenceTimeActivity;
import com.garnovex.southcxxlib.dicsvg.PointRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SurfaceSaveHandler extends ActivityController {
    public SurfaceSaveHandler(Activity activity) {
        super(activity);
        this.mode = 0;
    }

    /**
     * Appends one comma-separated line describing the current fix to the ByteFileWriter instance.
     * It writes nothing unless backward difference is enabled in BasicConfig.
     */
    public static void writeRecord(String pointName) {
        BasicConfig basicConfig = BasicConfig.getInstance(null);
        if (!basicConfig.isUseBackwardDifference()) {
            return;
        }
        long curtime = ActivationConfig.getInstance().getFixTime();
        String strPointName = pointName;
        // An empty name is replaced by the fix time as ddHHmmss, so a fix on day 5 at 14:03:09 is
        // named "05140309".
        if (strPointName.isEmpty()) {
            SimpleDateFormat simpleDateFormat= new SimpleDateFormat("ddHHmmss");
            strPointName = simpleDateFormat.format(new Date(curtime));
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String strStartTime = simpleDateFormat.format(new Date(curtime));
        // The end time is the fix time plus the configured timing in seconds, scaled to
        // milliseconds. A timing of 300 moves the end five minutes later, so a start ending in
        // 140309 gets an end ending in 140809.
        String strEndTime = simpleDateFormat.format(new Date(curtime + BasicConfig.getInstance(null).getBackwardDifferenceTiming()*1000));

        // Field order: name, latitude and longitude to 12 digits, altitude, an empty field,
        // antenna height, fix status, HRMS, VRMS, a literal 0, PDOP, start, end, antenna height
        // mode, backward-difference height, three literal 10s, a literal 0 and the project remark.
        // The line ends with CRLF.
        String fileContent = strPointName + ","
                + GeoUtils.formatDigits(ActivationConfig.getInstance().getLatitude(), 12) + ","
                + GeoUtils.formatDigits(ActivationConfig.getInstance().getLongitude(), 12) + ","
                + GeoUtils.format(ActivationConfig.getInstance().getAltitude()) + ",,"
                + GeoUtils.format(BasicConfig.getInstance(null).getAntennaHigh()) + ","
                + ActivationConfig.getInstance().getFixStatus() + ","
                + GeoUtils.format(ActivationConfig.getInstance().getHRMS()) + ","
                + GeoUtils.format(ActivationConfig.getInstance().getVRMS()) + "," + 0 + ","
                + GeoUtils.format(ActivationConfig.getInstance().getPDOP()) + ","
                + strStartTime + ","
                + strEndTime + ","
                + basicConfig.getAntennaHighMode() + ","
                + GeoUtils.format(basicConfig.getBackwardDifferenceHigh()) + "," + 10 + "," + 10 + "," + 10 + ",0,"
                + ProjectManager.getInstance().getProjectRemark() + "\r\n";
        // The length passed is the byte count from getBytes(), not the character count, so names
        // with multi-byte characters are written whole.
        ByteFileWriter.getInstance().write(fileContent.getBytes(),fileContent.getBytes().length);
    }

    @Override
    public void onPointReceived(PointRecord point) {
        // Kept for onResult, which corrects and saves this same object after the save screen
        // returns.
        this.point = point;

        SoundManager.getInstance().playSlotOne();

        SurveyCollectManager collectManager = SurveyCollectManager.getInstance(null);
        // In manual collection the point is not saved here. Its values go to the save screen, and
        // saving happens in onResult.
        if (!collectManager.isAutoCollecting()) {
            PointLayerManager pointLayerManager = PointLayerManager.getInstance();
            String pendingPointName = pointLayerManager.getPendingPointCode();
            String pendingPointTypeName = pointLayerManager.getPendingCode();

            Intent intent = new Intent(activity, SurveyPointManagerPageSaveActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("SurfaceSaveSurveyPointName", pendingPointName);
            bundle.putString("SurfaceSaveSurveyPointCode", pendingPointTypeName);
            bundle.putInt("SVGCoordinateSolutionType", point.getSolutionStatus());
            bundle.putDouble("SVGCoordinateHrms", point.getHrms());
            bundle.putDouble("SVGCoordinateVrms", point.getVrms());
            bundle.putDouble("SVGCoordinateLatitude", point.getLatitude());
            bundle.putDouble("SVGCoordinateLongitude", point.getLongitude());
            bundle.putDouble("SVGCoordinateAltitude", point.getAltitude());
            bundle.putDouble("SVGCoordinateNorth", point.getNorth());
            bundle.putDouble("SVGCoordinateEast", point.getEast());
            bundle.putDouble("SVGCoordinateHigh", point.getHeight());
            bundle.putDouble("SVGSatInView", point.getSatelliteCount());
            bundle.putDouble("SVGSolutionType", point.getSolutionStatus());
            // SVGTime is the point's time as seconds since midnight, e.g. 14:03:09 gives 14*3600 +
            // 3*60 + 9 = 50589.
            bundle.putDouble("SVGTime", point.getTime().getHour() * 3600 + point.getTime().getMinute() * 60 + point.getTime().getSecond());
            intent.putExtras(bundle);

            activity.startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeSixZeroOne);
        } else {
            // Auto collection saves with null descriptions and skips the report, the
            // antenna-height correction and the backward-difference record done in onResult.
            PointLayerManager.getInstance().savePoint(point, null);
        }
    }

    @Override
    public void onResult(boolean succeed, Intent intent) {
        if (!succeed) {
            return;
        }

        Bundle bundle = intent.getExtras();
        String pointName;
        String pointCode;
        // If the returned intent has no extras, bundle is null and the getString call throws
        // inside this try. The method then returns without saving.
        try {
            pointName = bundle.getString("SurfaceSaveSurveyPointName", "");
            pointCode = bundle.getString("SurfaceSaveSurveyPointCode", "");
        } catch (Exception ex) {
            return;
        }

        // Descriptions in order: name, code, solution type, HRMS, VRMS, north, east, height,
        // satellite count. A missing key becomes "-1", and the doubles print in Java form, e.g.
        // "12.0".
        ArrayList<String> descriptions = new ArrayList<>();
        descriptions.add(pointName);
        descriptions.add(pointCode);
        String description = "" + bundle.getInt("SVGCoordinateSolutionType", -1);
        descriptions.add(description);
        description = "" + bundle.getDouble("SVGCoordinateHrms", -1);
        descriptions.add(description);
        description = "" + bundle.getDouble("SVGCoordinateVrms", -1);
        descriptions.add(description);
        description = "" + bundle.getDouble("SVGCoordinateNorth", -1);
        descriptions.add(description);
        description = "" + bundle.getDouble("SVGCoordinateEast", -1);
        descriptions.add(description);
        description = "" + bundle.getDouble("SVGCoordinateHigh", -1);
        descriptions.add(description);
        description = "" + bundle.getDouble("SVGSatInView", -1);
        descriptions.add(description);

        ControlPointReport.getInstance(activity).setPointName(pointName);
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateStr = formatter.format(curDate);
        // Report path: the control result folder, then the yyyyMMdd date joined directly to the
        // point name, plus ".html". For point P1 the file name is the eight-digit date followed by
        // "P1.html".
        final String reportPath = ProjectManager.getInstance().getControlResultPath()
                + "/"
                + dateStr
                + ControlPointReport.getInstance(null).getPointName()
                + ".html";
        // The toast and the open-report prompt appear only when the export succeeds.
        if (ControlPointReport.getInstance(null).exportReport(reportPath)) {
            String showMsg = String.format(
                    "%s:%s",
                    activity.getResources().getString(R.string.ControlPointReportTitle),
                    reportPath);
            Toast toast = Toast.makeText(activity, showMsg, Toast.LENGTH_SHORT);
            toast.show();
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.global_tip)
                    .setMessage(R.string.ControlPointReportCheck)
                    .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse("file://" + reportPath));
                            // The intent names the stock browser activity explicitly instead of
                            // letting the system pick a viewer.
                            browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                            activity.startActivity(browserIntent);
                        }
                    })
                    .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            dialog.show();
        }
        // The report is reset whether or not the export succeeded, so the next point starts empty.
        ControlPointReport.getInstance(null).reset();

        double antennaHeight = BasicConfig.getInstance(null).getAntennaHigh();
        double pointAntennaHeight = point.getAntennaHeight();
        // If the configured antenna height differs from the point's by more than 0.0001, altitude
        // and height shift by the difference. For example, config 1.8 and point 1.5 lower both by
        // 0.3, and the point then records 1.8.
        if (Math.abs(antennaHeight - pointAntennaHeight) > 0.0001) {
            point.setAltitude((float)(point.getAltitude() - (antennaHeight - pointAntennaHeight)));
            point.setHeight((float)(point.getHeight() - (antennaHeight - pointAntennaHeight)));
            point.setAntennaHeight((float) antennaHeight);
        }

        PointLayerManager.getInstance().savePoint(point, descriptions);
        BasicConfig config = BasicConfig.getInstance(activity);
        // This runs after savePoint and reads the pending point code again for the record name,
        // rather than using the name returned by the save screen.
        if (config.isUseBackwardDifference() && UIStatePar.collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_immediately) {
            PointLayerManager pointLayerManager = PointLayerManager.getInstance();
            String pointNameForRecord = pointLayerManager.getPendingPointCode();
            SurfaceSaveHandler.writeRecord(pointNameForRecord);
            Intent backwardDifferenceIntent = new Intent(activity, SettingItemPageBackwardDifferenceTimeActivity.class);
            activity.startActivity(backwardDifferenceIntent);
        }
    }
}
