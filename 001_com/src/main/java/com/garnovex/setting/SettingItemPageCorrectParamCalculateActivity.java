/*
 * Computes a single-point correction. calculate parses the three known grid values, projects the
 * current receiver fix through a copy of the project's system with its correction switched off,
 * and subtracts the result from the known values. onClick shows the three offsets and writes them
 * into the live system's correction parameter. It then saves the project file when one is open,
 * refreshes the project's transform, and returns the offsets. The page is built entirely in code.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.TransformFactory;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.CorrectParameter;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.ProjectState;

/**
 * Single-point correction: the known grid N, E, H of the point the receiver stands on, less the
 * current fix in the project's system without its correction, gives the correction offsets. OK
 * stores them in the project's system (and its .sys file) and answers RESULT_OK with
 * "CorrectParamCalculateResultX/Y/H" (N, E, H offsets as text).
 */
public class SettingItemPageCorrectParamCalculateActivity extends CustomActivity implements View.OnClickListener {
    /**
     * The known N, E and H fields in that order; the index matches the offset array and the order
     * of the result extras.
     */
    private final EditText[] known = new EditText[3];
    private TextView resultText;
    private double[] offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int[] labels = {R.string.transform_point_known_n, R.string.transform_point_known_e, R.string.transform_point_known_h};
        for (int i = 0; i < 3; i++) {
            TextView label = new TextView(this);
            label.setText(labels[i]);
            root.addView(label);
            known[i] = new EditText(this);
            known[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            root.addView(known[i]);
        }
        resultText = new TextView(this);
        root.addView(resultText);
        Button ok = new Button(this);
        ok.setText(R.string.global_sure);
        ok.setOnClickListener(this);
        root.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.titleProgramUseCorrectionParam);
        }
    }

    /** The offsets, or null (and a toast) without a fix or with a field that is not a number. */
    private double[] calculate() {
        ActivationConfig fix = ActivationConfig.getInstance();
        // The fix is checked first, so without one the fields are never read.
        if (!fix.isFixValid()) {
            showToast(getString(R.string.correct_param_no_fix));
            return null;
        }
        double[] target = new double[3];
        for (int i = 0; i < 3; i++) {
            try {
                // Empty or non-numeric text throws here and ends the calculation; trim only strips
                // surrounding spaces.
                target[i] = Double.parseDouble(known[i].getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast(getString(R.string.coord_param_not_number));
                return null;
            }
        }
        CoordinateSystemParameter2 plain = copyOfProjectSystem();
        // The correction is switched off on the copy so the difference is measured from the
        // uncorrected grid. If a correction were applied, the result would only be the remaining
        // error, and storing it as the whole correction would drop the old one.
        plain.getCorrectParameter().setValid(false);
        // One-element arrays serve as out-parameters for geodeticToGrid.
        double[] n = new double[1], e = new double[1], h = new double[1];
        TransformFactory.createTransform(plain).geodeticToGrid(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), n, e, h);
        // Worked example: a known N of 3000100.000 minus a projected N of 3000099.250 gives a
        // north offset of 0.750; E and H are handled the same way.
        return new double[]{target[0] - n[0], target[1] - e[0], target[2] - h[0]};
    }

    /** A copy of the project's system (the setters copy values). */
    private static CoordinateSystemParameter2 copyOfProjectSystem() {
        // The correction parameter is not copied, so the copy keeps the new object's own;
        // calculate disables it anyway.
        CoordinateSystemParameter2 copy = new CoordinateSystemParameter2();
        CoordinateSystemParameter2 p = ProjectState.getInstance().getCoordinateSystemParameter();
        copy.setEllipsoidParameter(p.getEllipsoidParameter());
        copy.setProjectType(p.getProjectType());
        copy.setProjectionParameter(p.getProjectionParameter());
        copy.setSevenParameter(p.getSevenParameter());
        copy.setFourParameter(p.getFourParameter());
        copy.setHeightFitParameter(p.getHeightFitParameter());
        copy.setElvCalcType(p.getElvCalcType());
        copy.setElvModeFileName(p.getElvModeFileName());
        return copy;
    }

    @Override
    public void onClick(View view) {
        // Assigned before the null check, so a failed tap also clears the previous result.
        offset = calculate();
        if (offset == null) {
            return;
        }
        // Shown with four decimals in the default locale; the extras below carry the full double
        // as text.
        resultText.setText(String.format("%s%.4f\n%s%.4f\n%s%.4f", getString(R.string.TitleCollectConditionCorrectParamResultX), offset[0],
                getString(R.string.TitleCollectConditionCorrectParamResultY), offset[1],
                getString(R.string.TitleCollectConditionCorrectParamResultH), offset[2]));
        // This is the live system from ProjectState, not the copy used in calculate, so the
        // correction lands in the project itself.
        CoordinateSystemParameter2 system = ProjectState.getInstance().getCoordinateSystemParameter();
        CorrectParameter correct = system.getCorrectParameter();
        correct.setValid(true);
        correct.setDbN(offset[0]);
        correct.setDbE(offset[1]);
        correct.setDbH(offset[2]);
        system.setCorrectParameter(correct);
        ProjectState.getInstance().setCoordinateParameter(system);
        // Without a file path, the new correction lives only in memory.
        if (!ProjectState.getInstance().getFilePath().isEmpty()) {
            ProjectState.getInstance().saveFile(ProjectState.getInstance().getFilePath());
        }
        // Called after the system is set and saved, so the refresh sees the new correction.
        ProjectManager.getInstance().refreshCoordTransform();
        Intent result = new Intent();
        // The full double goes back as text, for example "0.75", not the four-decimal display.
        result.putExtra("CorrectParamCalculateResultX", String.valueOf(offset[0]));
        result.putExtra("CorrectParamCalculateResultY", String.valueOf(offset[1]));
        result.putExtra("CorrectParamCalculateResultH", String.valueOf(offset[2]));
        setResult(RESULT_OK, result);
        finish();
    }
}
