/*
 * Form for one point pair of the seven-parameter tool. onCreate fills the name and six coordinate
 * fields from the launching extras, if there are any. onClick reads them back into a result Bundle
 * and finishes. KEYS and FIELDS are parallel, so extra key i always pairs with EditText FIELDS[i],
 * both when filling and when parsing.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;

import java.util.Locale;

/**
 * Adds (request 100) or edits (101, fields filled from the extras) one point pair of the
 * seven-parameter calculation: a name, the source X/Y/Z and the target X/Y/Z. OK returns them
 * under "ItemResultName", "ItemResultSourceX/Y/Z" and "ItemResultTargetX/Y/Z"; an empty or
 * non-numeric coordinate is reported and nothing is returned.
 */
public class ToolCalculateSevenParameterCalculateAddActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Source keys come first, then target keys. This order must match FIELDS.
     */
    private static final String[] KEYS = {"ItemResultSourceX", "ItemResultSourceY", "ItemResultSourceZ",
            "ItemResultTargetX", "ItemResultTargetY", "ItemResultTargetZ"};
    /**
     * Src fields hold the source coordinates and Obj fields the target coordinates, at the same
     * indices as KEYS.
     */
    private static final int[] FIELDS = {R.id.editTextCoordinateSrcX, R.id.editTextCoordinateSrcY,
            R.id.editTextCoordinateSrcZ, R.id.editTextCoordinateObjX, R.id.editTextCoordinateObjY,
            R.id.editTextCoordinateObjZ};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tool_calculate_seven_parameter_add);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.ToolCalculateSeven);
        // With no extras, as when adding, every field stays blank. With extras, a missing
        // coordinate key reads as 0.0, which is Bundle.getDouble's default, and shows as 0.0000.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ((EditText) findViewById(R.id.editTextPointName)).setText(bundle.getString("ItemResultName"));
            // Each value is shown with four decimals in the English locale so the decimal mark is
            // '.', which parseDouble reads back. For example, 1234.56789 shows as 1234.5679, so
            // saving an edit stores the rounded value.
            for (int i = 0; i < KEYS.length; i++) {
                ((EditText) findViewById(FIELDS[i])).setText(String.format(Locale.ENGLISH, "%.4f", bundle.getDouble(KEYS[i])));
            }
        }
        findViewById(R.id.buttonSevenParameterAddFinish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The name is taken as typed, even when empty. Only the coordinates are checked.
        Bundle bundle = new Bundle();
        bundle.putString("ItemResultName", ((EditText) findViewById(R.id.editTextPointName)).getText().toString());
        for (int i = 0; i < KEYS.length; i++) {
            try {
                // parseDouble throws NumberFormatException on empty or non-numeric text, which the
                // catch below handles.
                bundle.putDouble(KEYS[i], Double.parseDouble(((EditText) findViewById(FIELDS[i])).getText().toString()));
            } catch (NumberFormatException e) {
                // The first bad field gets focus and the method returns before setResult, so the
                // caller receives no result from this tap.
                findViewById(FIELDS[i]).requestFocus();
                showToast(getString(R.string.ToolCalculateInputInvalid));
                return;
            }
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so it drives the closing animation. The OK path
        // goes through here too.
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }
}
