/*
 * Collects a new survey point from the user in a dialog, either as plane north/east/height or as
 * latitude/longitude/height, and hands it to the hosting Activity. newInstance packs the starting
 * values into fragment arguments. onCreateDialog reads the template id, inflates the layout and
 * has initViews fill the fields and pick the coordinate mode through onCheckedChanged, then lays
 * any saved text over them. A text watcher re-runs updateOkState so OK is enabled only while the
 * active mode's coordinates are filled in. OK runs submitPoint, which parses and range-checks the
 * input before calling PointAddListener.onPointAdded.
 */
package com.garnovex.surface;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.project.PointLayerManager;

import java.util.Locale;

/**
 * The class is itself the radio group's listener, so switching between the NEH and BLH buttons
 * goes through onCheckedChanged, which swaps the visible inputs and sets coordType.
 */
public class PointAddDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    // point add listener, Activity implements this
    public interface PointAddListener {
        void onPointAdded(int templateId, PointData2 point);
    }

    /**
     * Value object passed into newInstance and handed back through the listener; the constructor
     * sets recordId to -1 and both strings to empty, so a caller that fills only some fields still
     * passes non-null names.
     */
    public static class PointData2 {
        public int coordType;//0 NEH 1BLH
        public String pointName;
        public String pointCode;

        /**
         * When coordType is 1 these first two fields hold latitude and longitude as parsed by
         * GeoUtils.parseAngle in submitPoint; high is the height in both modes.
         */
        public double north;
        public double east;
        public double high;

        /**
         * Stays -1 unless the template id is 2, in which case submitPoint copies it from the
         * RecordID argument.
         */
        public int recordId;

        public PointData2() {
            coordType = 0;

            recordId = -1;
            pointName = "";
            pointCode = "";
            north = 0;
            east = 0;
            high = 0;
        }
    }
    /**
     * Read from the arguments in onCreateDialog; submitPoint passes it to the listener and uses
     * the value 2 to decide whether recordId is carried over.
     */
    private int templateId = -1;
    /**
     * -1 until onCheckedChanged picks a mode; updateOkState keeps OK disabled for any value other
     * than 0 or 1, and submitPoint parses no coordinates for it.
     */
    private int coordType = -1;//0 NEH 1BLH

    private EditText pointNameEdit;
    private EditText pointCodeEdit;
    private CustomEditTextForNumeral latitudeEdit;
    private CustomEditTextForNumeral longitudeEdit;
    private EditText heightEdit;

    private EditText northNehEdit;
    private EditText eastNehEdit;

    private TextView title1Text;
    private TextView title2Text;
    private TextView title3Text;

    /**
     * Null until the dialog's show listener fetches the positive button, which is why
     * updateOkState checks it; text changes made while building the view leave it untouched.
     */
    protected Button okButton;
    private PointAddListener listener;

    /**
     * Dialog new instance
     *
     * @param dialogTitle          Dialog title
     * @param templateItemId         Select template item ID
     * @param pointData            Point data
     * @return PointAddDialog      PointAddDialog Object
     */
    public static PointAddDialog newInstance(String dialogTitle, int templateItemId, PointData2 pointData) {
        PointAddDialog dialogFragment = new PointAddDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SelectTemplateTitle", dialogTitle);
        bundle.putInt("MultipleTemplateIdentifier", templateItemId);
        bundle.putString("PointName", pointData.pointName);
        bundle.putString("PointCode", pointData.pointCode);
        bundle.putInt("RadioSelect", pointData.coordType);
        bundle.putInt("RecordID", pointData.recordId);
        // Temp0 and Temp1 carry north/east or latitude/longitude depending on RadioSelect, and
        // initViews reads them in that sense.
        bundle.putDouble("Temp0", pointData.north);
        bundle.putDouble("Temp1", pointData.east);
        bundle.putDouble("Temp2", pointData.high);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }
    /**
     * Attached in initViews to the name field and the four coordinate fields but not to height, so
     * every edit of those re-evaluates the OK button.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateOkState();
        }
    };

    /**
     * Decides OK from the coordinate fields alone: the name may be empty because submitPoint falls
     * back to the hint, and height defaults to 0.0. NEH needs both fields non-empty; BLH needs
     * both non-empty and each parsed angle above 1e-8 in magnitude, so a latitude or longitude
     * that parses to 0 keeps OK disabled.
     */
    private void updateOkState(){
        boolean enable=true;
        if (coordType==0) {
            if (northNehEdit.getText().toString().length() <= 0 || eastNehEdit.getText().toString().length() <= 0){
                enable=false;
            }
        }
        else if (coordType==1) {
            if ((latitudeEdit.getText().toString().length() > 0) && (longitudeEdit.getText().toString().length() > 0)) {

                double dLat = GeoUtils.parseAngle(latitudeEdit.getText().toString());
                double dLong = GeoUtils.parseAngle(longitudeEdit.getText().toString());
                if (Math.abs(dLong)>1e-8 && Math.abs(dLat)>1e-8)
                {
                    enable = true;
                }
                else {
                    enable = false;
                }
            }
            else {
                enable = false;
            }
        }
        else{
            enable=false;
        }

        if (okButton != null)
            okButton.setEnabled(enable);
    }
    private void initViews(View rootView){
        if (rootView == null)
            return;
        RadioGroup radioSource = (RadioGroup) rootView.findViewById(R.id.radioGroupSelect);
        radioSource.setOnCheckedChangeListener(this);

        pointNameEdit = (EditText)rootView.findViewById(R.id.textViewPointName);
        ControlDataSourceGlobalUtil.bindInputFilter(pointNameEdit, 1);
        pointCodeEdit = (EditText)rootView.findViewById(R.id.textViewCode);
        ControlDataSourceGlobalUtil.bindInputFilter(pointCodeEdit, 1);

        title1Text = rootView.findViewById(R.id.textViewTitle_1);
        title2Text = rootView.findViewById(R.id.textViewTitle_2);
        title3Text = rootView.findViewById(R.id.textViewTitle_3);
        latitudeEdit = (CustomEditTextForNumeral) rootView.findViewById(R.id.textViewControlCollectValue_1);
        longitudeEdit = (CustomEditTextForNumeral)rootView.findViewById(R.id.textViewControlCollectValue_2);
        heightEdit = (EditText)rootView.findViewById(R.id.textViewControlCollectValue_3);

        northNehEdit = (EditText)rootView.findViewById(R.id.textViewNoth);
        eastNehEdit = (EditText)rootView.findViewById(R.id.textViewEath);


        // An empty name argument is replaced by PointLayerManager's pending point code, which
        // becomes the offered default name.
        String pointNameStr = getArguments().getString("PointName");
        if (pointNameStr.isEmpty()) {
            pointNameStr = PointLayerManager.getInstance().getPendingPointCode();
        }
        pointNameEdit.setText(pointNameStr);
        pointNameEdit.setHint(pointNameStr); // an emptied name falls back to the offered one
        // Puts the cursor after the pre-filled name so typing appends to it.
        pointNameEdit.setSelection(pointNameEdit.getText().toString().length());

        pointCodeEdit.setText(getArguments().getString("PointCode"));

        // Any RadioSelect other than 1 is treated as NEH; for example, 2 opens the dialog in NEH
        // mode.
        int nCoordType = getArguments().getInt("RadioSelect");
        if (nCoordType!=1)
            nCoordType = 0;
        if (nCoordType ==0 ){
            // Calling onCheckedChanged directly sets coordType, the titles and the visible fields,
            // and checks the matching radio button.
            this.onCheckedChanged(radioSource, R.id.radioRourceNEH);

            // In NEH mode Temp0 is the north value.
            double north = getArguments().getDouble("Temp0");
            // Values within 1e-10 of zero leave the field empty, so a default 0 shows as blank and
            // OK stays disabled until the user types a value.
            if (Math.abs(north)>1e-10) {
                // Locale.ENGLISH keeps a dot as the decimal separator, so Double.valueOf in
                // submitPoint can read the text back.
                northNehEdit.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, north));

            }
            double east = getArguments().getDouble("Temp1");
            if (Math.abs(east)>1e-10) {
                eastNehEdit.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, east));
            }
        }
        else if (nCoordType==1)
        {
            this.onCheckedChanged(radioSource, R.id.radioRourceBLH);
            double latitude = getArguments().getDouble("Temp0");
            if (Math.abs(latitude)>1e-10) {
                // Latitude and longitude are written as formatted angle text, which updateOkState
                // and submitPoint turn back into numbers with GeoUtils.parseAngle.
                latitudeEdit.setText(GeoUtils.formatWithDefaultMode(latitude,10,true));
            }
            double longitude = getArguments().getDouble("Temp1");
            if (Math.abs(longitude)>1e-10) {
                longitudeEdit.setText(GeoUtils.formatWithDefaultMode(longitude,10,true));
            }
        }
        // Height is filled in both modes under the same near-zero rule, so a height of exactly 0
        // shows empty and submitPoint reads the empty text back as 0.0.
        double high = getArguments().getDouble("Temp2");
        if (Math.abs(high)>1e-10) {
            heightEdit.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, getArguments().getDouble("Temp2")));
        }

        // Watchers are added only after the pre-filling, so the setText calls above do not run
        // updateOkState; the show listener makes the first evaluation.
        pointNameEdit.addTextChangedListener(textWatcher);
        northNehEdit.addTextChangedListener(textWatcher);
        eastNehEdit.addTextChangedListener(textWatcher);
        latitudeEdit.addTextChangedListener(textWatcher);
        longitudeEdit.addTextChangedListener(textWatcher);
    }

    /**
     * An empty or blank name falls back to the field hint. Empty NEH or height text counts as 0.0.
     * Any parse exception drops the input with a toast and no callback.
     */
    private void submitPoint() {

        // The name is trimmed, but the code is passed exactly as typed.
        String pointName = pointNameEdit.getText().toString().trim();
        String pointCode = pointCodeEdit.getText().toString();

        String heightStr = heightEdit.getText().toString();

        // A name made only of spaces trims to empty and takes the hint, which initViews set to the
        // offered name.
        if (pointName.isEmpty()) {
            pointName = pointNameEdit.getHint().toString().trim();
        }
        double dLat = 0;
        double dLong = 0;
        double dHeight = 0;
        try
        {
            if (coordType == 0){
                String northStr = northNehEdit.getText().toString();
                String eastStr = eastNehEdit.getText().toString();
                // An empty field becomes 0.0 instead of reaching Double.valueOf, which rejects
                // empty text; text such as "12a" throws and ends in the catch below.
                dLat = northStr.isEmpty() ? 0.0 : Double.valueOf(northStr);
                dLong = eastStr.isEmpty() ? 0.0 : Double.valueOf(eastStr);
            }else if (coordType==1) {
                dLat = GeoUtils.parseAngle(latitudeEdit.getText().toString());
                dLong = GeoUtils.parseAngle(longitudeEdit.getText().toString());
                // The bounds are exclusive: latitude must lie strictly between -90 and 90 and
                // longitude strictly between -180 and 180, so 90.0 or -180.0 is rejected with the
                // out-of-range toast and no callback.
                if (dLat <= -90.0 || dLat >= 90.0 || dLong <= -180.0 || dLong >= 180.0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ValueOverrange), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Height is parsed in both modes inside the try, so bad height text is caught as well.
            dHeight = !heightStr.isEmpty() ? Double.valueOf(heightStr) : 0.0;
        }
        catch (Exception e) {
            // Every exception from the parsing gives the same out-of-range toast and drops the
            // input.
            Toast.makeText(getActivity(), getResources().getString(R.string.ValueOverrange), Toast.LENGTH_SHORT).show();
            return;
        }

        // In BLH mode latitude and longitude go into north and east, and coordType tells the
        // listener which meaning applies.
        PointData2 pointData = new PointData2();
        pointData.pointName = pointName;
        pointData.pointCode = pointCode;
        pointData.coordType = coordType;
        pointData.north = dLat;
        pointData.east = dLong;
        pointData.high = dHeight;
        if (templateId == 2)
            pointData.recordId = getArguments().getInt("RecordID");

        // listener is null when the Activity did not implement PointAddListener, and then the
        // parsed point is not delivered.
        if (listener != null) {
            listener.onPointAdded(templateId, pointData);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // check point add listener implemented
        try {
            // The hosting Activity must implement PointAddListener; if it does not, the dialog
            // dismisses itself and listener stays null.
            this.listener = (PointAddListener) activity;
        } catch (final ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The angle unit setting only decides the numeral template given to the BLH fields below.
        int unitAngle = BasicConfig.getInstance(null).getUnitAngle();
        // Checking the button here keeps the radio group in step when initViews calls this method
        // directly.
        group.check(checkedId);
        if(checkedId == R.id.radioRourceNEH)
        {
            coordType = 0;
            title1Text.setText(getString(R.string.SurfaceManagerIteInfoCoorType1Head0));
            title2Text.setText(getString(R.string.SurfaceManagerIteInfoCoorType1Head1));
            title3Text.setText(getString(R.string.SurfaceManagerIteInfoCoorType1Head2));

            northNehEdit.setVisibility(View.VISIBLE);
            eastNehEdit.setVisibility(View.VISIBLE);
            // Clearing the hidden mode's fields means each mode switch starts with empty
            // coordinates, so stale hidden text is not carried into saved state.
            latitudeEdit.setNumeralText("");
            longitudeEdit.setNumeralText("");
            latitudeEdit.setText("");
            longitudeEdit.setText("");
            latitudeEdit.setVisibility(View.GONE);
            longitudeEdit.setVisibility(View.GONE);
        }
        else
        {
            if(checkedId == R.id.radioRourceBLH)
            {
                coordType = 1;
                title1Text.setText(getString(R.string.SurfaceManagerIteInfoCoorType0Head1));
                title2Text.setText(getString(R.string.SurfaceManagerIteInfoCoorType0Head0));
                title3Text.setText(getString(R.string.SurfaceManagerIteInfoCoorType0Head2));

                northNehEdit.setText("");
                eastNehEdit.setText("");
                northNehEdit.setVisibility(View.GONE);
                eastNehEdit.setVisibility(View.GONE);

                latitudeEdit.setVisibility(View.VISIBLE);
                longitudeEdit.setVisibility(View.VISIBLE);
                // With angle unit 0 the latitude and longitude fields get no numeral template; any
                // other unit gives them a degrees-minutes-seconds template.
                if (unitAngle == 0) {
                    latitudeEdit.setNumeralText("");
                    longitudeEdit.setNumeralText("");
                }else
                {
                    latitudeEdit.setNumeralText("+000°00′00.000000″");
                    longitudeEdit.setNumeralText("+000°00′00.000000″");
                }
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String dialogTitle = getArguments().getString("SelectTemplateTitle");
        // templateId is read here, before the OK handler can run submitPoint.
        templateId = getArguments().getInt("MultipleTemplateIdentifier");
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(dialogTitle)
                .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitPoint();
                    }
                })
                .setNegativeButton(R.string.global_cancel, null);
        // init view
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.layout_surface_page_point_add, null);
        // initViews fills the fields from the arguments first; the block below then overwrites
        // them with saved text, so after recreation the user's typing wins over the starting
        // values.
        initViews(rootView);

        if (savedInstanceState != null) {
            String str = savedInstanceState.getString("InputPointName");
            if (str != null)
                pointNameEdit.setText(str);
            str = savedInstanceState.getString("InputPointCode");
            if (str != null)
                pointCodeEdit.setText(str);
            str = savedInstanceState.getString("InputNorth");
            if (str != null)
                latitudeEdit.setText(str);
            str = savedInstanceState.getString("InputEast");
            if (str != null)
                longitudeEdit.setText(str);
            str = savedInstanceState.getString("InputHigh");
            if (str != null)
                heightEdit.setText(str);
            str = savedInstanceState.getString("InputNorthNEH");
            if (str != null)
                northNehEdit.setText(str);
            str = savedInstanceState.getString("InputEastNEH");
            if (str != null)
                eastNehEdit.setText(str);
        }
        builder.setView(rootView);
        CustomAlertDialog2 dialog = builder.create();
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {

            @Override
            public void onDialogShow(Dialog parentDialog) {
                // The positive button exists only once the dialog is shown, so it is fetched here
                // and updateOkState runs once to set its starting state.
                okButton = ((CustomAlertDialog2) parentDialog).getController().getButton(DialogInterface.BUTTON_POSITIVE);
                updateOkState();
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // InputNorth and InputEast hold the latitude and longitude text, and the NEH keys hold
        // north and east; onCreateDialog restores them under the same keys.
        outState.putString("InputPointName", pointNameEdit.getText().toString());
        outState.putString("InputPointCode", pointCodeEdit.getText().toString());
        outState.putString("InputNorth", latitudeEdit.getText().toString());
        outState.putString("InputEast", longitudeEdit.getText().toString());
        outState.putString("InputHigh", heightEdit.getText().toString());
        outState.putString("InputNorthNEH", northNehEdit.getText().toString());
        outState.putString("InputEastNEH", eastNehEdit.getText().toString());
    }
}
