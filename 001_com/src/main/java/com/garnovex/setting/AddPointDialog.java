/*
 * Shows a dialog for entering one point either as grid north/east/height (NEH) or as
 * latitude/longitude/height and hands the result to the host activity through PointListener.
 * newInstance puts the caller's PointData2 in a static field, which initViews and onCheckedChanged
 * read to prefill the edits when the template id is 2. The radio group sets coordType, and
 * coordType decides which edits are shown, how updateConfirmButton judges the input and how
 * submitPoint reads it. Latitude/longitude input is range-checked and converted to grid values by
 * the project's coordinate transform before onPointAdded is called. The confirm button is fetched
 * only once the dialog is shown, so the enabling logic allows it to be null until then.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.ProjectState;

public class AddPointDialog extends DialogFragment implements
        RadioGroup.OnCheckedChangeListener {

	/**
	 * Implemented by the host activity, which onAttach casts to this type. Both callbacks receive
	 * the template id from the arguments. In submitPoint, onPointError is always given the
	 * ValueOverrange string.
	 */
	public interface PointListener {
		public void onPointAdded(int templateType, PointData2 data);

		public void onPointError(int templateType, String errorInfo);
	}

	/**
	 * Holds two views of a point: latitudeText, longitudeText and heightValue prefill the
	 * latitude/longitude edits, while northValue, eastValue and elevation prefill the NEH edits.
	 * submitPoint fills only pointName and the grid values, so latitude/longitude input reaches
	 * the listener already converted.
	 */
	public static class PointData2 {
		public String pointName;
		public String latitudeText;
		public String longitudeText;
		public double heightValue;

		public double northValue;
		public double eastValue;
		public double elevation;

		/**
		 * Every string starts empty rather than null, so initViews can call isEmpty on pointName
		 * without a null check.
		 */
		public PointData2() {
			pointName = "";
			latitudeText = "";
			longitudeText = "";
			heightValue = 0.0;

			northValue = 0.0;
			eastValue = 0.0;
			elevation = 0.0;
		}
	};

	/**
	 * The title and template id go into the argument bundle, but the point data goes into the
	 * static sharedData. That field is shared by all instances and is replaced on each call.
	 */
	public static AddPointDialog newInstance(String title, int templateType,
			PointData2 pointData) {
		AddPointDialog dialog = new AddPointDialog();

		Bundle bundle = new Bundle();
		bundle.putString("SelectTemplateTitle", title);
		bundle.putInt("MultipleTemplateIdentifier", templateType);

		sharedData = pointData;

		dialog.setArguments(bundle);

		return dialog;
	}

	private PointListener listener;

	/**
	 * Stays -1 until onCreateDialog reads it from the arguments. The value 2 makes the dialog
	 * prefill its edits from sharedData.
	 */
	private int templateId = -1;

	/**
	 * 0 means the NEH edits, 1 means the latitude/longitude edits, and -1 means no radio choice
	 * has been handled yet. updateConfirmButton and submitPoint both branch on it.
	 */
	private int coordType = -1;

	private static PointData2 sharedData;

	/**
	 * Null until the dialog's show callback fetches the positive button.
	 */
	protected Button confirmButton;
	private EditText pointNameEdit;

	private CustomEditTextForNumeral northEdit;
	private CustomEditTextForNumeral eastEdit;
	private EditText heightEdit;

	private TextView titleView1;
	private TextView titleView2;
	private TextView titleView3;

	private EditText northNehEdit;
	private EditText eastNehEdit;

	/**
	 * Shared by the name edit and the four coordinate edits, and each finished edit re-evaluates
	 * the confirm button. heightEdit is not watched, so the height never affects whether the
	 * button is enabled.
	 */
	protected TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateConfirmButton();
		}
	};

	/**
	 * NEH mode needs both north and east to be non-empty. Latitude/longitude mode also parses both
	 * as angles and needs each magnitude to exceed 1.0e-8, so an entry that parses to 0 keeps the
	 * button disabled. Any other coordType disables it.
	 */
	private void updateConfirmButton() {
		boolean isAllOk = false;
		if (coordType == 0) {
			if (northNehEdit.getText().toString().length() <= 0
					|| eastNehEdit.getText().toString().length() <= 0) {
				isAllOk = false;
			}else{
                isAllOk = true;
			}
		} else if (coordType == 1) {
			if (northEdit.getText().toString().length() <= 0
					|| eastEdit.getText().toString().length() <= 0){
                isAllOk = false;
            }else{
    			double latitude = GeoUtils.parseAngle(northEdit.getText().toString());
    			double longitude = GeoUtils.parseAngle(eastEdit.getText().toString());
    			if (Math.abs(longitude) > 1.0e-8 && Math.abs(latitude) > 1.0e-8){
    	            isAllOk = true;
                }
            }
		} else {
			isAllOk = false;
		}

        // Text changes can arrive before the dialog is shown, when no button exists yet.
        if(confirmButton != null)
            confirmButton.setEnabled(isAllOk);
	}

	/**
	 * Must run after templateId is set, because the prefill branches here and in onCheckedChanged
	 * test it.
	 */
	private void initViews(View view) {
		if (view == null) {
			return;
		}

		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.radioGroupSelect);

		radioGroup.setOnCheckedChangeListener(this);

		pointNameEdit = (EditText) view.findViewById(R.id.textViewPointName);

		ControlDataSourceGlobalUtil.bindInputFilter(pointNameEdit, 1);

		titleView1 = (TextView) view.findViewById(R.id.textViewTitle_1);
		titleView2 = (TextView) view.findViewById(R.id.textViewTitle_2);
		titleView3 = (TextView) view.findViewById(R.id.textViewTitle_3);

		northEdit = (CustomEditTextForNumeral) view
				.findViewById(R.id.textViewControlCollectValue_1);
		eastEdit = (CustomEditTextForNumeral) view
				.findViewById(R.id.textViewControlCollectValue_2);
		heightEdit = (EditText) view
				.findViewById(R.id.textViewControlCollectValue_3);

		northNehEdit = (EditText) view.findViewById(R.id.textViewNoth);
		eastNehEdit = (EditText) view.findViewById(R.id.textViewEath);

		// A recreated instance may find no point data, so empty data is used instead.
		if (sharedData == null)
			sharedData = new PointData2();

		String pointName = sharedData.pointName;
		// A blank stored name falls back to the pending point code from PointLayerManager.
		if (pointName.isEmpty())
			pointName = PointLayerManager.getInstance().getPendingPointCode();
		pointNameEdit.setText(pointName);
		// Puts the cursor after the name so that typing appends to it.
		pointNameEdit.setSelection(pointNameEdit.getText().toString().length());

		// Starts in NEH mode: coordType becomes 0, the NEH edits are shown and, for template 2,
		// filled.
		onCheckedChanged(radioGroup, R.id.radioRourceNEH);

		if (templateId == 2) {
			northNehEdit.setText(GeoUtils.formatCoord(sharedData.northValue));
			eastNehEdit.setText(GeoUtils.formatCoord(sharedData.eastValue));
			heightEdit.setText(GeoUtils.formatCoord(sharedData.elevation));
		}

		// The watchers are added last, so the prefills above do not run updateConfirmButton. The
		// show callback does the first evaluation instead.
		pointNameEdit.addTextChangedListener(textWatcher);
		northNehEdit.addTextChangedListener(textWatcher);
		eastNehEdit.addTextChangedListener(textWatcher);

		northEdit.addTextChangedListener(textWatcher);
		eastEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * An empty name falls back to the hint. Empty NEH fields become 0.0. Any exception while
	 * parsing or converting is reported through onPointError.
	 */
	private void submitPoint() {
		String inputPointName = pointNameEdit.getText().toString().trim();
		String inputHeight = heightEdit.getText().toString();

		PointData2 outData = new PointData2();

		if (inputPointName.isEmpty())
			inputPointName = pointNameEdit.getHint().toString().trim();

		try {
			double dNorth = 0.0;
			double dEast = 0.0;
			double dHeight = 0.0;
			if (coordType == 0) {
				String inputNorth = northNehEdit.getText().toString();
				String inputEast = eastNehEdit.getText().toString();

				if (!inputNorth.isEmpty()) {
					// For example, "1234.5" gives 1234.5, while "1234,5" throws
					// NumberFormatException and ends in the catch block.
					dNorth = Double.valueOf(inputNorth);
				}

				if (!inputEast.isEmpty()) {
					dEast = Double.valueOf(inputEast);
				}

				if (!inputHeight.isEmpty()) {
					dHeight = Double.valueOf(inputHeight);
				}
			} else if (coordType == 1) {
				String inputLatitude = northEdit.getText().toString();
				String inputLongitude = eastEdit.getText().toString();

				double dLatitude = GeoUtils.parseAngle(inputLatitude);
				double dLongitude = GeoUtils.parseAngle(inputLongitude);
				double dElevation = 0.0;

				if (!inputHeight.isEmpty()) {
					dElevation = Double.valueOf(inputHeight);
				}

				// The longitude must lie less than 6.0 from the value returned by
				// getNearestDistance. For example, with 114.0 returned, 117.5 passes (difference
				// 3.5) but 120.0 is rejected (difference 6.0).
				double destMiddleLongitude = ProjectState.getInstance()
						.getNearestDistance();
				boolean longitudeOutOfRange = Math.abs(dLongitude
						- destMiddleLongitude) < 6.0 ? false : true;
				if (longitudeOutOfRange) {
					if (listener != null) {
						listener.onPointError(
								templateId,
								getResources().getString(
										R.string.ValueOverrange));
					}

					return;
				} else {
					// The latitude must be strictly inside -90 to 90, so exactly -90.0 or 90.0 is
					// rejected.
					if (dLatitude <= -90.0 || dLatitude >= 90.0) {
						if (listener != null) {
							listener.onPointError(
									templateId,
									getResources().getString(
											R.string.ValueOverrange));
						}

						return;
					}

					// One-element arrays act as out parameters for geodeticToGrid, and their
					// values become the grid north, east and height.
					double[] dNorthArray = new double[1];
					double[] dEastArray = new double[1];
					double[] dHeightArray = new double[1];
					ProjectManager
							.getInstance()
							.getCoordTransform()
							.geodeticToGrid(dLatitude, dLongitude, dElevation,
									dNorthArray, dEastArray, dHeightArray);
					dNorth = dNorthArray[0];
					dEast = dEastArray[0];
					dHeight = dHeightArray[0];
				}
			}

			// Reached for every coordType. For a value other than 0 or 1, the grid values stay
			// 0.0.
			outData.pointName = inputPointName;
			outData.northValue = dNorth;
			outData.eastValue = dEast;
			outData.elevation = dHeight;
		} catch (Exception ex) {
			if (listener != null) {
				listener.onPointError(templateId,
						getResources().getString(R.string.ValueOverrange));
			}
			return;
		}

		// Only the successful path reaches this point, because every error branch has already
		// returned.
		if (listener != null) {
			listener.onPointAdded(templateId, outData);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement PointListener. If it does not, the dialog dismisses
		// itself and listener stays null, so submitPoint skips both callbacks.
		try {
			listener = (PointListener) activity;
		} catch (ClassCastException e) {
			dismiss();
		}
	}

	/**
	 * Called by the radio group and directly from initViews. Each switch clears the other mode's
	 * edits and the shared height edit, so values typed in one mode never carry over to the other.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// An angle unit setting of 0 leaves the latitude/longitude edits without a template. Any
		// other value installs the signed degree-minute-second template.
		BasicConfig config = BasicConfig.getInstance(null);
		int nAngleFormat = config.getUnitAngle();

		// Makes the radio group agree with checkedId when this method is called directly rather
		// than from a click.
		group.check(checkedId);
		if (checkedId == R.id.radioRourceNEH) {
			coordType = 0;
			titleView1.setText(getString(R.string.SurfaceManagerIteInfoCoorType1Head0));
			titleView2.setText(getString(R.string.SurfaceManagerIteInfoCoorType1Head1));
			titleView3.setText(getString(R.string.SurfaceManagerIteInfoCoorType1Head2));

			northNehEdit.setVisibility(View.VISIBLE);
			eastNehEdit.setVisibility(View.VISIBLE);
			
			northEdit.setNumeralText("");
			eastEdit.setNumeralText("");
			
			northEdit.setText("");
			eastEdit.setText("");
			heightEdit.setText("");

			northEdit.setVisibility(View.GONE);
			eastEdit.setVisibility(View.GONE);

			// Template 2 refills the NEH edits from sharedData after they were cleared.
			if (templateId == 2) {
				northNehEdit
						.setText(GeoUtils.formatCoord(sharedData.northValue));
				eastNehEdit.setText(GeoUtils.formatCoord(sharedData.eastValue));
				heightEdit.setText(GeoUtils.formatCoord(sharedData.elevation));
			}
		} else if (checkedId == R.id.radioRourceBLH) {
			coordType = 1;
			titleView1.setText(getString(R.string.SurfaceManagerIteInfoCoorType0Head1));
			titleView2.setText(getString(R.string.SurfaceManagerIteInfoCoorType0Head0));
			titleView3.setText(getString(R.string.SurfaceManagerIteInfoCoorType0Head2));

			northNehEdit.setText("");
			eastNehEdit.setText("");

			northNehEdit.setVisibility(View.GONE);
			eastNehEdit.setVisibility(View.GONE);

			northEdit.setVisibility(View.VISIBLE);
			eastEdit.setVisibility(View.VISIBLE);
			heightEdit.setText("");
			
			if (nAngleFormat == 0) {
				northEdit.setNumeralText("");
				eastEdit.setNumeralText("");
			} else {
				northEdit.setNumeralText("+000\u00b000\u203200.0000\u2033");
				eastEdit.setNumeralText("+000\u00b000\u203200.0000\u2033");
			}

			// Template 2 restores the stored latitude and longitude text and heightValue.
			if (templateId == 2) {
				northEdit.setText(sharedData.latitudeText);
				eastEdit.setText(sharedData.longitudeText);
				heightEdit.setText(GeoUtils.formatCoord(sharedData.heightValue));
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("SelectTemplateTitle");
		// Read before initViews, which depends on it.
		templateId = getArguments().getInt("MultipleTemplateIdentifier");

		CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(
				getActivity())
				.setTitle(title)
				.setPositiveButton(R.string.global_sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs on confirm; submitPoint reports the outcome through the
								// listener.
								submitPoint();
							}
						})
				.setNegativeButton(R.string.global_cancel, null);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_setting_stakeout_add_point, null);

		initViews(view);

		// Restored texts replace the defaults set by initViews, using the keys written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			String strInputPointName = savedInstanceState
					.getString("InputPointName");
			if (strInputPointName != null) {
				pointNameEdit.setText(strInputPointName);
			}

			String strInputNorth = savedInstanceState.getString("InputNorth");
			if (strInputNorth != null) {
				northEdit.setText(strInputNorth);
			}

			String strInputEast = savedInstanceState.getString("InputEast");
			if (strInputEast != null) {
				eastEdit.setText(strInputEast);
			}

			String strInputHeight = savedInstanceState.getString("InputHigh");
			if (strInputHeight != null) {
				heightEdit.setText(strInputHeight);
			}

			String strInputNorthNeh = savedInstanceState
					.getString("InputNorthNEH");
			if (strInputNorthNeh != null) {
				northNehEdit.setText(strInputNorthNeh);
			}

			String strInputEastNeh = savedInstanceState
					.getString("InputEastNEH");
			if (strInputEastNeh != null) {
				eastNehEdit.setText(strInputEastNeh);
			}
		}

		dialogBuilder.setView(view);

		CustomAlertDialog2 dialog = dialogBuilder.create();

		// The positive button exists only once the dialog is shown, so it is fetched here and its
		// enable state is computed for the first time.
		dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {

			@Override
			public void onDialogShow(Dialog dialog) {
				confirmButton = ((CustomAlertDialog2)dialog).getController().getButton(
						DialogInterface.BUTTON_POSITIVE);

				updateConfirmButton();
			}
		});

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// All six edit texts are saved, whichever mode is active.
		outState.putString("InputPointName", pointNameEdit.getText().toString());
		outState.putString("InputNorth", northEdit.getText().toString());
		outState.putString("InputEast", eastEdit.getText().toString());
		outState.putString("InputHigh", heightEdit.getText().toString());

		outState.putString("InputNorthNEH", northNehEdit.getText().toString());
		outState.putString("InputEastNEH", eastNehEdit.getText().toString());
	}

}
