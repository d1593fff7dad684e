/*
 * Keeps a list of coordinate pairs (source X/Y and object X/Y) in a FourParamCalculator, lets the
 * user add, edit and delete them, and computes and returns four transform parameters: north shift,
 * east shift, rotation and scale. The point list is loaded from Parm4Parameter.ini in a config
 * directory in onCreate, and written back there in onSaveInstanceState and finish. Adding and
 * editing both go through ToolCalculateFourParameterAddActivity; request code 11 appends the
 * returned pair and 12 replaces the selected one. The activity overrides list hooks of its base
 * class to draw rows, delete rows and react to add, calculate and save. The calculated flag tracks
 * whether the result panel is showing and survives recreation through the saved instance state.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordPair;
import com.garnovex.coordtransform.FourParamCalculator;
import com.garnovex.coordtransform.FourParamTransform;
import com.garnovex.customwidget.CustomListviewAdapterCaculateActivity;
import com.garnovex.project.ProjectManager;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateFourParameterCalculateActivity extends CustomListviewAdapterCaculateActivity implements View.OnClickListener {
    /**
     * Single owner of the point list and of the last computed transform; every list hook, the
     * result panel and the ini file all read from it.
     */
    FourParamCalculator calculator = new FourParamCalculator();

    /**
     * Caches the row's text views on the recycled row through setTag, so createItemView skips the
     * findViewById lookups on reuse.
     */
    private class ViewHolder {
        TextView numberText;
        TextView groundXText;
        TextView groundYText;
        TextView planeXText;
        TextView planeYText;
        TextView hrmsText;
    }

    /**
     * Changed only through setResultVisible and stored as "bCaculate", so a recreated activity
     * knows whether to recompute and show the result.
     */
    private boolean calculated = false;

    /**
     * Prefills the editor with the pair's four values as 3-decimal strings; request code 12 makes
     * onActivityResult overwrite the point at selectedPosition instead of appending.
     */
    private void openEditPoint(CoordPair pair) {
        if (null == pair)
            return;

        Intent intent = new Intent();
        intent.setClass(ToolCalculateFourParameterCalculateActivity.this, ToolCalculateFourParameterAddActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("TemplateCoordSrcX", String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getSrcX()));
        bundle.putString("TemplateCoordSrcY", String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getSrcY()));
        bundle.putString("TemplateCoordObjX", String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getObjX()));
        bundle.putString("TemplateCoordObjY", String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getObjY()));
        intent.putExtras(bundle);
        startActivityForResult(intent, 12);
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public int getItemCount() {
        // The null guard lets the list ask for a count safely; otherwise the count is simply the
        // calculator's point count.
        return calculator == null ? 0 : calculator.getPointCount();
    }

    @Override
    public void onItemPicked() {
        CoordPair pair = new CoordPair();
        // If the calculator cannot supply the pair at selectedPosition, no editor is opened.
        if (!calculator.getPoint(selectedPosition, pair))
            return;
        openEditPoint(pair);
    }

    private void setResultVisible(boolean visible) {
        // The flag is recorded before the view lookup, so it stays in step with the intended state
        // even when the layout lacks the result panel.
        calculated = visible;

        View resultLayout = findViewById(R.id.layoutTransformParamResult);
        if (null == resultLayout)
            return;

        resultLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Created lazily by getFourParams and refilled on each save, so one list is reused for the
     * returned extra.
     */
    private ArrayList<Double> fourParams = null;

    private ArrayList<Double> getFourParams() {
        if (null == fourParams)
            fourParams = new ArrayList<Double>();
        return fourParams;
    }

    private void showResult() {
        String errorInfo = null;

        // The do-while(false) lets each failure break out to the single toast at the end; the
        // success path returns before reaching it.
        do {
            // An empty list is rejected before calculate is tried, so the user gets a no-data
            // message instead of a generic failure.
            if (0 == calculator.getPointCount()) {
                errorInfo = getString(R.string.SurfaceManagerOperationDenyForNoData);
                break;
            }

            if (!calculator.calculate()) {
                errorInfo = getString(R.string.CustomCaculateFaile);
                break;
            }

            FourParamTransform transform = calculator.getResult();
            // Panel visibility and the calculated flag follow transform.isUsed(), so a calculation
            // that yields no usable transform hides any earlier result.
            setResultVisible(transform.isUsed());
            if (transform.isUsed()) {
                TextView resultTextView = (TextView) findViewById(R.id.textViewTranformParamResult);
                resultTextView.setText("");
                resultTextView.append(String.format("%s\r\n", getResources().getString(R.string.titleProgramUseFourParam)));
                resultTextView.append(String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_north), transform.getNorthShift()));
                resultTextView.append(String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_east), transform.getEastShift()));
                resultTextView.append(String.format("%s:%s\r\n", getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_prj_azimuth), GeoUtils.formatWithDefaultMode(transform.getRotation(), 8, false)));
                // Scale is printed with 18 decimals, so small deviations from 1 stay visible.
                resultTextView.append(String.format("%s:%.18f\r\n", getResources().getString(R.string.setting_coordinate_system_parm4_Scale), transform.getScale()));
            } else {
                showToast(getString(R.string.CustomCaculateFaile));
            }

            // Rows are redrawn and the list height is recomputed from its children, so the list is
            // laid out at full height inside the ScrollView.
            if (null != adapter)
                adapter.notifyDataSetChanged();
            ControlDataSourceGlobalUtil.setListViewHeightByChildren(listView);
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_tramform_parameter_1);
            if (null != scrollView)
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, listView.getHeight());
                    }
                });

            return;
        } while (false);
        showToast(errorInfo);
    }

    private void saveAndReturn() {
        // Only a usable transform is returned. The extras carry the list in the order north shift,
        // east shift, rotation, scale, plus FourParamValid, which is true on this path.
        FourParamTransform transform = calculator.getResult();
        if (transform.isUsed()) {
            fourParams = getFourParams();
            fourParams.clear();
            fourParams.add(transform.getNorthShift());
            fourParams.add(transform.getEastShift());
            fourParams.add(transform.getRotation());
            fourParams.add(transform.getScale());
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("FourParamValid", transform.isUsed());
            bundle.putSerializable("FourParam", fourParams);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            // finish also writes the point list to the ini file, so saving persists the points as
            // well as returning the parameters.
            finish();
        } else {
            showToast(getString(R.string.PleaseCaculateLaterSave));
        }
    }

    private void openAddPoint() {
        Intent intent = new Intent();
        intent.setClass(ToolCalculateFourParameterCalculateActivity.this, ToolCalculateFourParameterAddActivity.class);
        Bundle bundle = new Bundle();

        // Empty strings open the editor blank; request code 11 makes onActivityResult append the
        // returned pair.
        bundle.putString("TemplateCoordSrcX", "");
        bundle.putString("TemplateCoordSrcY", "");
        bundle.putString("TemplateCoordObjX", "");
        bundle.putString("TemplateCoordObjY", "");
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onSave() {
        saveAndReturn();
    }

    @Override
    protected void onCalculate() {
        showResult();
    }

    @Override
    protected void onAddClicked() {
        openAddPoint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is parsed whenever data is non-null; the panel is hidden first because any
        // change to the points makes the shown parameters stale.
        if (null == data)
            return;

        Bundle bundle = data.getExtras();

        CoordPair pair = new CoordPair();
        pair.setSrcX(parseDouble(bundle.getString("TemplateCoordSrcX")));
        pair.setSrcY(parseDouble(bundle.getString("TemplateCoordSrcY")));
        pair.setObjX(parseDouble(bundle.getString("TemplateCoordObjX")));
        pair.setObjY(parseDouble(bundle.getString("TemplateCoordObjY")));

        setResultVisible(false);

        // 11 appends a new pair and 12 replaces the one at selectedPosition, matching openAddPoint
        // and openEditPoint.
        if (11 == requestCode)
            calculator.addPoint(pair);
        if (12 == requestCode)
            calculator.setPoint(selectedPosition, pair);

        super.refresh();
        setEditBarsVisible(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, the empty-list tip and the point list are all prepared before super.onCreate
        // runs.
        layoutRes = R.layout.layout_tool_calculate_four_parameter;
        noDataTips = getString(R.string.FourNoListTips);

        String configPath = ProjectManager.getInstance().getConfigPath();

        // When appEnvironmentId equals 23 the project's config path replaces the general one; the
        // same choice is repeated in onSaveInstanceState and finish, so loading and saving use the
        // same file.
        if (23 == ControlDataSourceGlobalUtil.appEnvironmentId) {
            configPath = ProjectManager.getInstance().getProjectConfigPath();
        }

        String filePath = configPath + "/Parm4Parameter.ini";
        calculator.loadFromFile(filePath);

        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.ToolCalculateFour);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The result text is not stored; if the panel was showing, it is rebuilt by calculating
        // again from the points.
        calculated = savedInstanceState.getBoolean("bCaculate");
        if (calculated) {
            showResult();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String configPath = ProjectManager.getInstance().getConfigPath();

        if (23 == ControlDataSourceGlobalUtil.appEnvironmentId) {
            configPath = ProjectManager.getInstance().getProjectConfigPath();
        }

        String filePath = configPath + "/Parm4Parameter.ini";
        // Writing the points here keeps them on disk even if the activity is destroyed without
        // finish.
        calculator.saveToFile(filePath);

        outState.putBoolean("bCaculate", calculated);
    }

    @Override
    public void finish() {
        String configPath = ProjectManager.getInstance().getConfigPath();

        if (23 == ControlDataSourceGlobalUtil.appEnvironmentId) {
            configPath = ProjectManager.getInstance().getProjectConfigPath();
        }

        String filePath = configPath + "/Parm4Parameter.ini";
        // Saving before super.finish means leaving by save or by back both keep the current point
        // list.
        calculator.saveToFile(filePath);
        super.finish();
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.layout_tool_calculate_four_parameter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.textViewNumber);
            viewHolder.groundXText = (TextView) convertView.findViewById(R.id.textViewTransformParameterGroundX);
            viewHolder.groundYText = (TextView) convertView.findViewById(R.id.textViewTransformParameterGroundY);
            viewHolder.planeXText = (TextView) convertView.findViewById(R.id.textViewTransformParameterPlaneX);
            viewHolder.planeYText = (TextView) convertView.findViewById(R.id.textViewTransformParameterPlaneY);
            viewHolder.hrmsText = (TextView) convertView.findViewById(R.id.textViewTransformParameterHRMS);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CoordPair pair = new CoordPair();
        // If the calculator has no pair at this position, the row is returned with its texts
        // unchanged.
        if (!calculator.getPoint(position, pair))
            return convertView;

        // Source X is labelled N and shown in the ground-X view, and source Y is labelled E in the
        // ground-Y view; object X and Y follow the same pattern for the plane views.
        String groundY = "N:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getSrcX());
        String groundX = "E:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getSrcY());
        String planeY = "N:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getObjX());
        String planeX = "E:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getObjY());
        String hrms = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pair.getHrms());

        // In edit mode 1 the number is hidden, leaving its space to the row checkbox; the number
        // is still 1-based, so position 0 shows "1".
        if (1 == editMode) {
            viewHolder.numberText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.numberText.setText(String.valueOf(position + 1));
            viewHolder.numberText.setVisibility(View.VISIBLE);
        }

        viewHolder.numberText.setText(String.valueOf(position + 1));
        viewHolder.groundXText.setText(groundY);
        viewHolder.groundYText.setText(groundX);
        viewHolder.planeXText.setText(planeY);
        viewHolder.planeYText.setText(planeX);
        viewHolder.hrmsText.setText(hrms);
        return convertView;
    }

    @Override
    public CheckBox findItemCheckBox(View convertView) {
        // Lets the base class find each row's selection checkbox for multi-select.
        return (CheckBox) convertView.findViewById(R.id.checkTransformParameterTemplateIsSelected);
    }

    @Override
    public void deleteItem(int selectedItem) {
        // Removing a point invalidates the computed parameters, so the result panel is hidden
        // before the point is removed.
        setResultVisible(false);
        calculator.removePoint(selectedItem);
    }
}
