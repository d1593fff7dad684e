/*
 * Shows a read-only plot of fence points in a dialog whose only button is cancel. newInstance
 * stores a title and a list of stakeout items in the arguments. onCreateDialog inflates the
 * coordinate view, converts each item's longitude and latitude at height 0 to x and y with
 * GeoUtils.blhToXyz, interleaves the results into one flat array and hands it to the view. On
 * attach the host activity is cast to GeometryCallback, and the reference is dropped on detach.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.setting.SettingItemPageElectronicFenceActivity;
import com.garnovex.surface.SurfaceManagerPageCoordView;

import java.util.ArrayList;

public class GeometryDialogFragment extends DialogFragment {
    public static GeometryDialogFragment newInstance(String title, ArrayList<SettingItemPageElectronicFenceActivity.StakeoutItem> location) {
        GeometryDialogFragment fragment = new GeometryDialogFragment();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putParcelableArrayList("ListData", location);
        fragment.setArguments(args);
        return fragment;
    }

    public interface GeometryCallback {
    }

    private GeometryCallback listener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // A host that does not implement GeometryCallback has the dialog dismissed at attach.
            listener = (GeometryCallback) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String titleStr = getArguments().getString("SelectTemplateTitle");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SurfaceManagerPageCoordView coordView = (SurfaceManagerPageCoordView) inflater.inflate(R.layout.custom_include_gepmetry, null);

        // A missing "ListData" argument would make items.size() throw below.
        ArrayList<Parcelable> items = getArguments().getParcelableArrayList("ListData");
        if (coordView != null) {
            int coordLength = items.size();
            // Two slots per point, x then y: three points give an array of length 6 laid out as
            // x0, y0, x1, y1, x2, y2.
            int length = coordLength * 2;
            double coordDisplay[] = new double[length];
            for (int i = 0; i < coordLength; i++) {
                SettingItemPageElectronicFenceActivity.StakeoutItem stakeoutItem = (SettingItemPageElectronicFenceActivity.StakeoutItem) items.get(i);
                double gridXyz[] = new double[3];
                double[] xCoord = new double[1];
                double[] yCoord = new double[1];
                double[] originalElevation = new double[1];

                // Longitude is passed before latitude, with height fixed at 0; the elevation
                // output is filled, but only x and y reach the display array.
                GeoUtils.blhToXyz(stakeoutItem.longitude, stakeoutItem.latitude, 0, xCoord, yCoord, originalElevation);
                gridXyz[0] = xCoord[0];
                gridXyz[1] = yCoord[0];
                gridXyz[2] = originalElevation[0];

                coordDisplay[2 * i] = gridXyz[0];
                coordDisplay[2 * i + 1] = gridXyz[1];
            }
            coordView.setSurveyCoordData(coordDisplay, 2);
        }

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(titleStr)
                .setView(coordView)
                .setNegativeButton(R.string.global_cancel, null);
        return builder.create();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
}
