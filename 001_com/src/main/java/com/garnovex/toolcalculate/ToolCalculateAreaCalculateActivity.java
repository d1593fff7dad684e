/*
 * Computes the perimeter and area of a polygon whose vertices are points entered by the user. The
 * points live in the points list, which the list base class reads through getItemCount,
 * createItemView and deleteItem. Points arrive from a manual-entry dialog, from the secondary
 * coordinates of PointSelectManager, or from an input activity that answers with request code 111.
 * Picking a row opens the same dialog in edit mode, and request codes 1 and 2 in onPointConfirmed
 * tell adding apart from replacing at selectedPosition. onCalculate feeds the points in list order
 * to a DrawPolygon and prints the area and perimeter in GeoUtils' default units.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.customwidget.CustomListviewAdapterCaculateActivity;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.Vertex;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateAreaCalculateActivity extends CustomListviewAdapterCaculateActivity
        implements View.OnClickListener, SelectDialog.ListDialogCallback, CoordinatePoint3DDialog.CoordinatePoint3DListener
{
    /**
     * One entered point; only north, east and height are set in this file, and label stays empty.
     */
    protected static class StakeoutItem implements Parcelable {
        public String label = "";
        public double north;
        public double east;
        public double height;

        public StakeoutItem() {}

        /**
         * Reads the fields in the same order writeToParcel writes them (label, north, east,
         * height); changing only one side would shift every value.
         */
        public StakeoutItem(Parcel in) {
            label = in.readString();
            north = in.readDouble();
            east = in.readDouble();
            height = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeDouble(north);
            dest.writeDouble(east);
            dest.writeDouble(height);
        }

        /**
         * Parcelable factory built on a raw Creator; createFromParcel and newArray forward to the
         * typed helpers below.
         */
        public static final Parcelable.Creator<StakeoutItem> CREATOR
                = new Parcelable.Creator() {
            @Override
            public StakeoutItem createFromParcel(Parcel in) {
                return createItem(in);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }

            public StakeoutItem createItem(Parcel in) {
                return new StakeoutItem(in);
            }

            public StakeoutItem[] createArray(int size) {
                return new StakeoutItem[size];
            }
        };
    }

    /**
     * The vertex order of the polygon is the order of this list, so inserting or reordering points
     * changes the shape being measured.
     */
    protected ArrayList<StakeoutItem> points = new ArrayList<>();
    /**
     * Shared by every calculation; it is built once with -1 and never replaced.
     */
    DrawPolygon polygonCalculator = new DrawPolygon(-1);
    private PointSelectManager calculatorHelper = null;

    @Override
    protected void onCreate(Bundle bundle) {
        // layoutRes and noDataTips are set before super.onCreate so they are in place when the
        // base class's onCreate runs.
        layoutRes = R.layout.layout_tool_calculate_average_calculate;
        noDataTips = getResources().getString(R.string.ToolCalculateAreaNoTip);

        super.onCreate(bundle);

        getActionBar().setTitle(R.string.ToolCalculateAreaTitle);

        calculatorHelper = PointSelectManager.getInstance(this);
        // Set once here, before onAddClicked can open the input choice dialog.
        calculatorHelper.setMoreSelectItem(true);
    }

    @Override
    protected void onAddClicked() {
        // Request code 10 is the one matched in onListItemSelected.
        calculatorHelper.showInputSelectDialog(-1, 10);
    }

    @Override
    protected void onEditEnded() {
        findViewById(R.id.barSave).setVisibility(View.GONE);
    }

    @Override
    protected void onCalculate() {
        // An empty list never reaches calculateArea; a toast is shown and the result panel is
        // hidden instead.
        if (points.size() == 0) {
            showToast(getString(R.string.SurfaceManagerOperationDenyForNoData));
            setResultVisible(false);
            return;
        }

        calculateArea();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent returns early, so super.onActivityResult is not called for it either.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();

        //来自引用的返回消息,得到坐标输入后的结果
        if (requestCode == 111) {
            // Request code 111 matches startInputActivity(111) in onListItemSelected. The extras
            // carry north, east and height as strings, which splitToArray turns into parallel
            // arrays.
            String northStr = "";
            String eastStr = "";
            String highStr = "";

            northStr = bundle.getString("ItemNorth");
            eastStr = bundle.getString("ItemEast");
            highStr = bundle.getString("ItemHigh");

            String[] northarray;
            String[] eastarray;
            String[] higharray;
            northarray = splitToArray(northStr);
            eastarray = splitToArray(eastStr);
            higharray = splitToArray(highStr);
            // The north array sets the count, so east and high need at least as many entries, and
            // each entry must parse as a double or Double.valueOf throws; three entries per array
            // add three points.
            for(int i = 0; i < northarray.length; ++i) {
                StakeoutItem item = new StakeoutItem();
                item.north = Double.valueOf(northarray[i]);
                item.east = Double.valueOf(eastarray[i]);
                item.height = Double.valueOf(higharray[i]);
                points.add(item);
            }
            // The list is refreshed and edit mode left only after all the new points are appended.
            super.refresh();
            setEditBarsVisible(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onListItemSelected(int requestCode, int which, ArrayList<String> selectedItems) {
        // Request code 10 comes from onAddClicked; results from other dialogs are ignored.
        if (requestCode == 10) {
            switch (which) {
                case 0:
                    showAddPointDialog();
                    break;
                case 1:
                    // The coordinates are used only when exactly three values come back, read as
                    // north, east and height; any other length leaves points unchanged.
                    double[] result = calculatorHelper.getSecondaryCoordinates();
                    if (result.length != 3) {
                        return;
                    }

                    StakeoutItem item = new StakeoutItem();
                    item.north = result[0];
                    item.east = result[1];
                    item.height = result[2];
                    points.add(item);
                    super.refresh();
                    setEditBarsVisible(false);
                    break;
                case 2:
                    // The result comes back through onActivityResult with request code 111.
                    calculatorHelper.startInputActivity(111);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemPicked() {
        StakeoutItem data = new StakeoutItem();
        // The item at selectedPosition seeds the edit dialog, and its confirmation returns with
        // request code 2.
        data = points.get(selectedPosition);
        showEditPointDialog(data);
    }

    @Override
    public void onPointConfirmed(int requestCode, double north, double east, double height) {
        StakeoutItem item = new StakeoutItem();
        item.north = north;
        item.east = east;
        item.height = height;
        // Code 1 is the add dialog and code 2 the edit dialog; the item is stored only for these
        // two codes, yet the list refreshes either way.
        if (requestCode == 1) {
            points.add(item);
        }
        if (requestCode == 2) {
            points.set(selectedPosition, item);
        }
        super.refresh();
        setEditBarsVisible(false);
    }

    @Override
    public void onGpsRequested(int requestCode, Boolean gpsChecked) {
    }

    @Override
    public void deleteItem(int position) {
        if (points == null) {
            return;
        }

        // position must be a valid index into points.
        points.remove(position);
    }

    @Override
    public View createItemView(final int position, View convertView,
                               ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder;

        // A fresh row inflates its views and caches them in the tag; a recycled row takes the
        // cached holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_tool_calculate_average_calculate_item,
                    null);
            holder = new ViewHolder();
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.textViewNumber);
            holder.groundXText = (TextView) convertView.findViewById(R.id.textViewTransformParameterGroundX);
            holder.planeXText = (TextView) convertView.findViewById(R.id.textViewTransformParameterPlaneX);
            holder.hrmsText = (TextView) convertView.findViewById(R.id.textViewTransformParameterHRMS);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StakeoutItem data = new StakeoutItem();
        data = points.get(position);

        String northStr = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, data.north);
        String eastStr = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, data.east);
        String heightStr = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, data.height);

        // When editMode is 1 the row number is hidden; otherwise rows are numbered from 1, so
        // position 0 shows 1.
        if (editMode == 1) {
            holder.numberText.setVisibility(View.INVISIBLE);
        } else {
            holder.numberText.setText(String.valueOf(position + 1));
            holder.numberText.setVisibility(View.VISIBLE);
        }

        // The views named for ground X, plane X and HRMS show north, east and height respectively.
        holder.groundXText.setText(northStr);
        holder.planeXText.setText(eastStr);
        holder.hrmsText.setText(heightStr);

        return convertView;
    }

    @Override
    public CheckBox findItemCheckBox(View itemView) {
        return itemView.findViewById(R.id.checkTemplateIsSelected);
    }

    @Override
    public int getItemCount() {
        return points == null ? 0 : points.size();
    }

    private void showAddPointDialog() {
        // Opens with request code 1 and zero coordinates, so confirming appends a point.
        CoordinatePoint3DDialog dialog = CoordinatePoint3DDialog.newInstance(
                getString(R.string.TitleSettingStakeoutNewPoint),
                1,
                0.0, 0.0, 0.0);
        dialog.show(getFragmentManager(), "CoordinatePointAdd");
    }

    private void showEditPointDialog(StakeoutItem item) {
        // Opens with request code 2 and the item's current values, so confirming replaces the
        // entry at selectedPosition.
        CoordinatePoint3DDialog dialog = CoordinatePoint3DDialog.newInstance(
                getString(R.string.TitleSettingStakeoutEditPoint),
                2,
                item.north,
                item.east,
                item.height
        );
        dialog.show(getFragmentManager(), "CoordinatePointAdd");
    }

    private void setResultVisible(boolean visible) {
        // If the layout has no result panel, the call does nothing.
        View resultLayout = findViewById(R.id.layoutResult);
        if (resultLayout == null) {
            return;
        }
        resultLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class ViewHolder {
        TextView numberText;
        TextView groundXText;
        TextView planeXText;
        TextView hrmsText;
    }

    /**
     * Rebuilds the polygon from points on every call, with north as x and east as y. fillCenter
     * fills perimeter[0] with the perimeter and area[0] with the area. When both are exactly
     * zero the result is treated as a failure.
     */
    private void calculateArea() {
        StakeoutItem item = new StakeoutItem();
        polygonCalculator.clearVertices();
        for(int i = 0; i < points.size(); ++i) {
            item = new StakeoutItem();
            item = points.get(i);
            Vertex point = new Vertex();
            point.x = item.north;
            point.y = item.east;
            polygonCalculator.addVertex(point);
        }
        double [] perimeter = new double [1];
        double [] area = new double [1];
        // The single-element arrays act as output parameters for fillCenter.
        polygonCalculator.fillCenter(perimeter, area);

        if (area[0] == 0 && perimeter[0] == 0) {
            showToast(getString(R.string.CustomCaculateFaileResultZero));
            setResultVisible(false);
        } else {
            setResultVisible(true);
            TextView resultTextView = (TextView)findViewById(R.id.textViewCaculateResult);

            //面积
            String title = getResources().getString(R.string.ToolCalculateResultArea);
            String unit = GeoUtils.getAreaUnit();
            // Area is converted from square meters to the default area unit before formatting, and
            // the line reads title:value followed by the unit.
            String valueStr = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, GeoUtils.squareMetersToDefaultArea(area[0]));
            String resultString = title + ":" + valueStr + unit +"\n";
            //周长
            title = getResources().getString(R.string.ToolCalculateResultLength);
            // Perimeter is converted from meters to the default distance unit in the same way.
            valueStr = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, GeoUtils.metersToDefaultUnit(perimeter[0]));
            unit = GeoUtils.getDistanceUnit();
            resultString += title + ":" + valueStr + unit +"\n";

            resultTextView.setText(resultString);

            // Scrolls to the bottom so the new result is in view.
            ScrollView scrollView = (ScrollView)this.findViewById(R.id.scrollViewResult);
            if (null != scrollView) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }
}
