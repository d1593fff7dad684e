/*
 * Lets the user review a survey point's solution status, RMS values, latitude, longitude,
 * altitude, north, east and height, edit its name and code, and set the antenna height and
 * measuring mode before saving. The point values arrive as intent extras. Antenna height and mode
 * are written straight to BasicConfig as they change, and each change reruns refreshResultHeights.
 * finish always returns RESULT_OK with a confirmed flag, and adds the edited name and code only
 * after the sure button or Enter.
 */
package com.garnovex.surface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;

import java.util.Locale;

public class SurveyPointManagerPageSaveActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private EditText antennaHighInput;
    /**
     * Geoid correction at load time; refreshResultHeights measures later corrections against it.
     */
    private double referenceHeight;
    /**
     * The received height and altitude stay untouched, so each refresh starts from them.
     */
    private double highValue;
    private double altitudeValue;

    /**
     * Set only by the sure button or Enter; finish reads it to decide what to return.
     */
    private boolean confirmed = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_survey_point_save);
        loadIntentData();
    }

    private void loadIntentData()
    {
        // Without extras the method returns before any listener is bound, so the buttons and
        // inputs do nothing.
        Bundle bundle = getIntent().getExtras();
        if(bundle==null)
            return;
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupHigh);
        radioGroup.setOnCheckedChangeListener(SurveyPointManagerPageSaveActivity.this);
        EditText nameInput = (EditText) findViewById(R.id.textViewPointName);
        EditText codeInput = (EditText) findViewById(R.id.textViewCode);

        ControlDataSourceGlobalUtil.bindInputFilter(nameInput,1);
        ControlDataSourceGlobalUtil.bindInputFilter(codeInput,1);

        nameInput.setText(bundle.getString("SurfaceSaveSurveyPointName", ""));
        nameInput.setSelection(nameInput.getText().toString().length());
        final String code = bundle.getString("SurfaceSaveSurveyPointCode", "");
        setTextViewText(R.id.textViewCode,code);

        int solutionType = bundle.getInt("SVGCoordinateSolutionType");
        String name = ActivationConfig.getInstance().getStatusName(solutionType);
        setTextViewText( R.id.textViewResultStatus, name);
        setTextViewText( R.id.textViewResultHRMS, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, bundle.getDouble("SVGCoordinateHrms")));
        setTextViewText( R.id.textViewResultVRMS, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, bundle.getDouble("SVGCoordinateVrms")));

        setTextViewText( R.id.textViewResultB, GeoUtils.formatWithDefaultMode(bundle.getDouble("SVGCoordinateLatitude"),9,false));
        setTextViewText( R.id.textViewResultL, GeoUtils.formatWithDefaultMode(bundle.getDouble("SVGCoordinateLongitude"),9,false));
        setTextViewText( R.id.textViewResultBLH, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, bundle.getDouble("SVGCoordinateAltitude")));

        double north = bundle.getDouble("SVGCoordinateNorth");
        setTextViewText( R.id.textViewResultN, String.format(Locale.ENGLISH, GeoUtils.format3Decimals,north));

        double east = bundle.getDouble("SVGCoordinateEast");
        setTextViewText( R.id.textViewResultE, String.format(Locale.ENGLISH, GeoUtils.format3Decimals,east));

        double high = bundle.getDouble("SVGCoordinateHigh");
        setTextViewText( R.id.textViewResultNEH, String.format(Locale.ENGLISH, GeoUtils.format3Decimals,high));


        antennaHighInput = (EditText) findViewById(R.id.textViewConditionantennaHigh);
        referenceHeight =  ActivationConfig.getInstance().getGeoidCorrection();
        highValue = bundle.getDouble("SVGCoordinateHigh");
        altitudeValue = bundle.getDouble("SVGCoordinateAltitude");

        // The field is prefilled with two decimals before the watcher is added, so this first
        // setText does not write back to BasicConfig.
        antennaHighInput.setText(String.format(Locale.ENGLISH, "%.2f",  BasicConfig.getInstance(this).getAntennaHigh()));
        antennaHighInput.addTextChangedListener(antennaHighWatcher);

        // 0 straight, 1 oblique, 2 pole, 3 side
        switch (BasicConfig.getInstance(null).getAntennaHighMode()){
            case 0:
                onCheckedChanged(radioGroup,R.id.radioStraigh);
                break;
            case 1:
                onCheckedChanged(radioGroup,R.id.radioOblique);
                break;
            case 2:
                onCheckedChanged(radioGroup,R.id.radioPole);
                break;
            case 3:
                onCheckedChanged(radioGroup,R.id.radioSide);
                break;
        }

        Button sureButton = (Button) findViewById(R.id.buttonSurfaceSaveSure);
        Button cancelButton = (Button) findViewById(R.id.buttonSurfaceSaveCancel);
        if(sureButton!=null)sureButton.setOnClickListener(this);
        if(cancelButton!=null)cancelButton.setOnClickListener(this);
    }

    protected TextWatcher antennaHighWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is skipped, so clearing the input keeps the previously stored height.
            if(antennaHighInput.getText().toString().length()>0){
                // Text that doesn't parse, such as "-", is stored as 0 by parseDouble.
                BasicConfig.getInstance(null).setAntennaHigh((float) parseDouble(antennaHighInput.getText().toString()));
                refreshResultHeights();
            }
        }
    };

    private void refreshResultHeights() {
        double newReferenceHeight = ActivationConfig.getInstance().getGeoidCorrection();
        // Shifts the received value by the change in geoid correction since load. With altitude
        // 100.000, a correction of 1.200 at load and 1.500 now, the screen shows 99.700.
        double newAltitude = altitudeValue + referenceHeight - newReferenceHeight;
        setTextViewText( R.id.textViewResultBLH, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, newAltitude));

        double newHigh = highValue + referenceHeight - newReferenceHeight;
        setTextViewText( R.id.textViewResultNEH, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, newHigh));
    }

    private double parseDouble(String value){
        Double d = (double) 0;
        try{
            d = Double.valueOf(value);
        }catch (Exception e){ }
        // Returns 0 for any input Double.valueOf rejects.
        return d;
    }

    public void setTextViewText(int id, String text) {
        try {
            TextView textView = (TextView) findViewById(id);
            // A null text is shown as empty; an id that isn't a TextView is ignored by the catch.
            if (textView != null)
                textView.setText(text == null ? "" : text);
        } catch (ClassCastException e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        // Enter confirms and closes, like the sure button.
        if (keycode == KeyEvent.KEYCODE_ENTER) {
            confirmed = true;
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveDataIsSureKey,confirmed);
        // Entity index is always -1 from this screen.
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveEntityIndexKey,-1);
        if (confirmed) {
            EditText nameInput = (EditText) findViewById(R.id.textViewPointName);
            String name = nameInput.getText().toString();

            EditText codeInput = (EditText) findViewById(R.id.textViewCode);
            String code = codeInput.getText().toString();

            intent.putExtra("SurfaceSaveSurveyPointName", name);
            intent.putExtra("SurfaceSaveSurveyPointCode", code);
        }
        // The result is RESULT_OK even on cancel, so callers must read the confirmed flag.
        setResult(RESULT_OK, intent);
        super.finish();
        // Called right after super.finish so the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking here makes the direct calls from loadIntentData update the visible button.
        group.check(checkedId);
        // index of the direct child with the checked id, -1 if none
        int checkIndex = -1;
        // The mode is the button's position among the group's direct children, so the saved
        // numbers depend on the layout order of the four buttons.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (checkedId == group.getChildAt(i).getId()) {
                checkIndex = i;
                break;
            }
        }

        // An id that isn't a direct child saves nothing.
        if (checkIndex == -1) return;
        BasicConfig.getInstance(null).setAntennaHighMode(checkIndex);
        refreshResultHeights();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonSurfaceSaveSure) confirmed = true;
        else if(v.getId() == R.id.buttonSurfaceSaveCancel) confirmed = false;
        else return;
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button leaves with confirmed unchanged, which normally means a cancel result.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
