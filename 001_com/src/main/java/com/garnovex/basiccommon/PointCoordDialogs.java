/*
 * Shows coordinate dialogs and starts the template picker. Both coordinate dialogs inflate the
 * same layout and fill north, east, latitude and longitude through GeoUtils;
 * showCoordinateDialogFromPoint first turns a screen position into a PointRecord, while
 * showCoordinateDialog takes the point directly. startTemplateSelect packs its arguments into a
 * Bundle and launches SelectTemplateActivity for a result.
 */
package com.garnovex.basiccommon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.SelectTemplateActivity;
import com.garnovex.southcxxlib.dicsvg.PointRecord;

import java.util.ArrayList;

public class PointCoordDialogs {

    /**
     * screenX and screenY are a screen position that GeoUtils turns into a point before north,
     * east, latitude and longitude are shown.
     */
    public static void showCoordinateDialogFromPoint(final Activity activity, float screenX, float screenY)
    {
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(activity);

        // The positive button's listener is empty, so the button adds no action of its own.
        builder.setTitle(R.string.SurfaceManagerIteInfoCoordinate).setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent because the dialog hosts the view once setView is called.
        View dialogContentView = inflater.inflate(R.layout.layout_main_point_coord_show_dialog, null);
        TextView northTextView = (TextView) dialogContentView.findViewById(R.id.textViewNoth);
        TextView eastTextView = (TextView) dialogContentView.findViewById(R.id.textViewEath);
        TextView bTextView = (TextView) dialogContentView.findViewById(R.id.textViewB);
        TextView lTextView = (TextView) dialogContentView.findViewById(R.id.textViewL);

        // The point is derived anew from the screen position on each call; nothing is cached.
        PointRecord point = GeoUtils.createPointFromScreen(new PointF(screenX, screenY));

        northTextView.setText(GeoUtils.formatCoord(point.getNorth()));
        eastTextView.setText(GeoUtils.formatCoord(point.getEast()));
        // Latitude and longitude go through the same formatter with identical arguments, so both
        // lines share one format.
        bTextView.setText(GeoUtils.formatWithDefaultMode(point.getLatitude(), 8, false));
        lTextView.setText(GeoUtils.formatWithDefaultMode(point.getLongitude(), 8, false));

        builder.setView(dialogContentView);

        CustomAlertDialog2 dialog = builder.create();

        dialog.show();
    }

    /**
     * Delegates unchanged to showCoordinateDialogFromPoint.
     */
    public static void show(final Activity activity, float screenX, float screenY)
    {
        showCoordinateDialogFromPoint(activity, screenX, screenY);
    }

    /**
     * The selected index, title and remarks travel inside one Bundle under the "data" extra, so
     * SelectTemplateActivity must read its keys from that bundle. The result comes back to the
     * caller's onActivityResult with requestCode.
     */
    public static void startTemplateSelect(Activity activity, int requestCode, int selectIndex, String templateTitle, ArrayList<String> listRemarks){
        Intent intent = new Intent(activity, SelectTemplateActivity.class);
        // 清除目标Activity之上的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt(ControlDataSourceGlobalUtil.templateSelectIndexKey, selectIndex);
        bundle.putString(ControlDataSourceGlobalUtil.templateTitleKey, templateTitle);
        // ArrayList is Serializable, so the remarks list can be stored with putSerializable; a
        // null list is stored as null.
        bundle.putSerializable(ControlDataSourceGlobalUtil.templateListDataKey, listRemarks);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, requestCode);
        // overridePendingTransition takes effect only when called right after starting the
        // activity, so it must stay directly after startActivityForResult.
        activity.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }


    /**
     * Shows the given point without any screen conversion; point must be non-null, since its
     * getters are called directly.
     */
    public static void showCoordinateDialog(final Activity activity, PointRecord point)
    {
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(activity);

        builder.setTitle(R.string.SurfaceManagerIteInfoCoordinate).setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogContentView = inflater.inflate(R.layout.layout_main_point_coord_show_dialog, null);
        TextView northTextView = (TextView) dialogContentView.findViewById(R.id.textViewNoth);
        TextView eastTextView = (TextView) dialogContentView.findViewById(R.id.textViewEath);
        TextView bTextView = (TextView) dialogContentView.findViewById(R.id.textViewB);
        TextView lTextView = (TextView) dialogContentView.findViewById(R.id.textViewL);

        // These four lines must stay in step with showCoordinateDialogFromPoint so both dialogs
        // format coordinates the same way.
        northTextView.setText(GeoUtils.formatCoord(point.getNorth()));
        eastTextView.setText(GeoUtils.formatCoord(point.getEast()));
        bTextView.setText(GeoUtils.formatWithDefaultMode(point.getLatitude(), 8, false));
        lTextView.setText(GeoUtils.formatWithDefaultMode(point.getLongitude(), 8, false));

        builder.setView(dialogContentView);

        CustomAlertDialog2 dialog = builder.create();

        dialog.show();
    }
}
