/*
 * Divides the horizontal line from point A to point B into equal parts, shows the coordinates of
 * the inner division points and saves them as project points. A and B can be typed into edit
 * fields, picked with a selection dialog, or returned from a manual-input screen. The fields are
 * the single source for the calculation, because calculate() reads them back into pointA and
 * pointB each time. The offset solver fills resultPoints, and buildResultText sets hasResult,
 * which decides whether saving is allowed. Saving first asks for a name and code in dialog 100. It
 * then stores every result point with a rising number suffix on that name.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.DoubleEditDialogFragment;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.project.PointLayerManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.toolposition.CPositionOffset_1Pt1Line1Angle;
import com.garnovex.toolposition.ToolAngle;
import com.garnovex.toolposition.ToolCoordinate;
import com.garnovex.toolposition.ToolDistance;

import java.util.ArrayList;
import java.util.List;

public class ToolCalculateEquiDistanceActivity  extends CustomActivity
        implements View.OnClickListener,
        DoubleEditDialogFragment.OnDoubleInputListener,
				   SelectDialog.ListDialogCallback {
    private TextView pointAText;
    private TextView pointBText;

    /**
     * Overwritten from the edit fields on every calculate, so a picked value counts only through
     * the fields it was shown in.
     */
    private ToolCoordinate pointA = new ToolCoordinate();
    private ToolCoordinate pointB = new ToolCoordinate();
    /**
     * Holds the division points of the last run with a positive interval. It is cleared only when
     * a new run gets that far.
     */
    private List<ToolCoordinate> resultPoints = new ArrayList<ToolCoordinate>();
    private String pointName = "";
    private String pointCode = "";
    /**
     * Reset to false at the start of each calculate and set again only by buildResultText. A
     * failed run therefore blocks saving, even if resultPoints still holds older points.
     */
    private boolean hasResult = false;

	private PointSelectManager pickerHelper = null;
	
    /**
     * 1 highlights the A label and 2 highlights the B label; any other value leaves both colours
     * unchanged.
     */
    private void highlightPoint(int point) {
    	switch(point) {
    		case 1:
                pointAText.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
                pointBText.setTextColor(getResources().getColor(R.color.ui_minor_color));
    			break;
    		case 2:
                pointAText.setTextColor(getResources().getColor(R.color.ui_minor_color));
                pointBText.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
    			break;
    	}
    }

    /**
     * Writes N, E and H into the three fields with three decimals. A null coordinate writes
     * nothing.
     */
    private void showCoordinates(int northEditId, int eastEditId, int heightEditId, ToolCoordinate coordinate) {
        if (coordinate == null) {
            return;
        }
        setEditTextValue(northEditId, String.format(GeoUtils.format3Decimals, coordinate.getDCoorN()));
        setEditTextValue(eastEditId, String.format(GeoUtils.format3Decimals, coordinate.getDCoorE()));
        setEditTextValue(heightEditId, String.format(GeoUtils.format3Decimals, coordinate.getDCoorH()));
    }
    
    /**
     * Each point has a header and a content layout. Both follow the same flag, and the callers
     * always show exactly one point at a time.
     */
    private void setPanelVisibility(boolean showPointA, boolean showPointB)
    {
    	View parent =  findViewById(R.id.layoutToolCalculateCommonA);
        parent.setVisibility(showPointA ? View.VISIBLE : View.GONE);
        parent =  findViewById(R.id.layoutToolCalculateCommonContentA);
        parent.setVisibility(showPointA ? View.VISIBLE : View.GONE);
        parent =  findViewById(R.id.layoutToolCalculateCommonB);
        parent.setVisibility(showPointB ? View.VISIBLE : View.GONE);
        parent =  findViewById(R.id.layoutToolCalculateCommonContentB);
        parent.setVisibility(showPointB ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing view or one that is not an EditText gives 0. If all three values of a point are 0,
     * readInputs marks the point as not entered.
     */
    private double readCoordinateValue(int id) {
        double value = 0;
        try {
            EditText editText = (EditText) findViewById(id);
            if (editText == null) {
                return value;
            }

            String text = editText.getText().toString();
            value = parseDouble(text);
        } catch (ClassCastException exp) {
        }
        return value;
    }

    private void initViews() {

		// The picker calls back into onListItemSelected and returns manual input through
		// onActivityResult.
		pickerHelper = PointSelectManager.getInstance(this);
		
        pointAText = (TextView) findViewById(R.id.TextViewPointA);
        pointBText = (TextView) findViewById(R.id.TextViewPointB);

        pointAText.setOnClickListener(this);
        pointBText.setOnClickListener(this);
        View view = findViewById(R.id.buttonIndirectSurveyCaculate);
        view.setOnClickListener(this);
        view = findViewById(R.id.buttonIndirectSurveySave);
        view.setOnClickListener(this);
        
        view = findViewById(R.id.layoutToolCalculateCommonA);
        if (view != null) {
        	view.setOnClickListener(this);
        }
    	view = findViewById(R.id.layoutToolCalculateCommonB);
        if (view != null) {
        	view.setOnClickListener(this);
        }

        // Opens with point A selected and only its panel visible.
        highlightPoint(1);

        setPanelVisibility(true, false);
    }

    /**
     * itemValues is cleared and filled again for each point as [name, code]. Names come from
     * incrementNumberSuffix(pointName, i) with i counting from 0. The activity closes after all
     * points are stored.
     */
    private void saveToProject() {
        if (hasResult) {
			List<String> itemValues = new ArrayList<String>();
			for (int i = 0; i < resultPoints.size(); i++) {
				itemValues.clear();
				itemValues.add(GeoUtils.incrementNumberSuffix(pointName, i));
				itemValues.add(pointCode);

				ToolCoordinate item = resultPoints.get(i);
				PointRecord point =  GeoUtils.createPointNow(item.getDCoorN(), item.getDCoorE(), item.getDCoorH());
				PointLayerManager.getInstance().savePoint(point, itemValues);
			}

			finish();
        } else {
			showToast(getResources().getString(R.string.SurfaceManagerOperationDenyForNoData));
        }
    }
	
	private void readInputs() {
	    pointA.setBValidity(true);
	    pointA.setDCoorN(readCoordinateValue(R.id.TextViewCoordrA1));
	    pointA.setDCoorE(readCoordinateValue(R.id.TextViewCoordrA2));
	    pointA.setDCoorH(readCoordinateValue(R.id.TextViewCoordrA3));

	    pointB.setBValidity(true);
	    pointB.setDCoorN(readCoordinateValue(R.id.TextViewCoordrB1));
	    pointB.setDCoorE(readCoordinateValue(R.id.TextViewCoordrB2));
	    pointB.setDCoorH(readCoordinateValue(R.id.TextViewCoordrB3));

	    // A point counts as entered unless N, E and H are all exactly 0.0.
	    if (pointA.getDCoorE() == 0.0 && pointA.getDCoorH() == 0.0 && pointA.getDCoorN() == 0.0) {
	        pointA.setBValidity(false);
	    } else {
	        pointA.setBValidity(true);
	    }

	    if (pointB.getDCoorE() == 0.0 && pointB.getDCoorH() == 0.0 && pointB.getDCoorN() == 0.0) {
	        pointB.setBValidity(false);
	    } else {
	        pointB.setBValidity(true);
	    }
	}

    /**
     * The result text and hasResult are cleared before any check. Every early return below then
     * leaves no result to show or save.
     */
    private void calculate() {
        EditText editText = null;
        setTextViewText(R.id.textViewIndirectSurveyResult, "");
        hasResult = false;

		readInputs();

	    // A missing point is reported and its panel is opened, so the user lands where input is
	    // needed. A is checked before B.
	    if ( !pointA.getBValidity()) {
	        showToast(getString(R.string.ToolCalculatePointInputCommonA));
	        highlightPoint(1);
			setPanelVisibility(true, false);
			return;
	    }

	    if (!pointB.getBValidity()) {
	        showToast(getString(R.string.ToolCalculatePointInputCommonB));
	        highlightPoint(2);
			setPanelVisibility(false, true);
		   return;
	    }

	    View layout = findViewById(R.id.layoutIndirectSurveyResult);
	    if (layout == null)
	        return;

	    // interval is the number of inner points. An empty field becomes 0, and then the check
	    // below skips the calculation without any message.
	    int interval = 0;
	    try {
	        editText = (EditText) findViewById(R.id.editTextInterval);
	        String text = "";
	        if (editText != null) {
	            text = editText.getText().toString().trim();
	        }

	        if (text.isEmpty()) {
	            text = "0";
	        }

	        interval = Integer.valueOf(text);
	    } catch (ClassCastException exp) {
	    }

	    if ((pointA.getBValidity() && pointB.getBValidity()) && (interval > 0)) {
	        resultPoints.clear();

	        // With interval 2, pointNum is 3 and the line is cut into three equal parts. For
	        // A=(100,100,10) and B=(100,400,40), distance is 300, singleDistance is 100 and
	        // deltaHeight is 10.
	        int pointNum = interval + 1;
	        double distance = GeoUtils.distance2D(pointA.getDCoorN(), pointA.getDCoorE(), pointB.getDCoorN(), pointB.getDCoorE());
	        double singleDistance = distance / pointNum;

	        double angle = GeoUtils.azimuth(pointA.getDCoorN(), pointA.getDCoorE(), pointB.getDCoorN(), pointB.getDCoorE());

	        double deltaHeight = (pointB.getDCoorH() - pointA.getDCoorH()) / pointNum;
	        CPositionOffset_1Pt1Line1Angle offsetSolver = new CPositionOffset_1Pt1Line1Angle();

	        ToolAngle knownAngle = new ToolAngle();
	        ToolDistance knownDistance = new ToolDistance();

	        // The solver stays anchored at A for the whole loop. Each point is offset from A by a
	        // cumulative distance, not from the previous point.
	        offsetSolver.SetKnownPointP1(pointA);

	        // Runs pointNum-1 = interval times, so neither A nor B is added. In the example above,
	        // the offsets are 100 and 200, with height steps of 10 and 20.
	        for (int i = 0; i < pointNum - 1; i++) {
	            knownAngle.setDAngle(angle);
	            knownAngle.setDDHeight(deltaHeight * (i + 1));

	            offsetSolver.SetKnownAngleAndHeight1(knownAngle);

	            knownDistance.setDDistance(singleDistance * (i + 1));
	            // The height change travels only in the angle object, so the distance carries zero
	            // height difference.
	            knownDistance.setDDHeight(0);

	            offsetSolver.SetKnownDistanceAndHeight1(knownDistance);

	            ToolCoordinate resultPoint = offsetSolver.GetOffsetCoordinate();
	            resultPoints.add(resultPoint);
	        }

			String resultString = buildResultText();

	        layout.setVisibility(View.VISIBLE);
	        setTextViewText(R.id.textViewIndirectSurveyResult, resultString);
		    final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewIndirectSurvey);
		    if (scrollView != null) {
		    	final View resultView = layout;
		    	// Posted so the scroll runs after the layout pass. Only then does getTop report
		    	// the position of the result layout that was just made visible.
		    	scrollView.post(new Runnable() {
		    		@Override
		    		public void run() {
		    			scrollView.scrollTo(0, resultView.getTop());
		    		}
		    	});
		    }
	    }
	}

	/**
	 * Lists the points as P1, P2, and so on. hasResult ends up as the validity of the last
	 * non-null point. Null entries are skipped, but their numbers are still used.
	 */
	private String buildResultText() {
		String resultString = "";

		for (int i = 0; i < resultPoints.size(); i++) {
			String string;
			ToolCoordinate item = resultPoints.get(i);
			if (item != null) {
				hasResult = item.getBValidity();

				resultString += "P" + String.valueOf(i+1) + "\n";

				string = String.format("N:" + GeoUtils.format3Decimals, item.getDCoorN());
				resultString += string + "\n";

				string = String.format("E:" + GeoUtils.format3Decimals, item.getDCoorE());
				resultString += string + "\n";

				string = String.format("H:" + GeoUtils.format3Decimals, item.getDCoorH());
				resultString += string + "\n\n";
			}
		}
		return resultString;
	}

	@Override
    public void onInputConfirmed(int dialogId, String name, String code) {
        // Id 100 is the name-and-code dialog that the save button opens.
        if (dialogId == 100) {
            pointName = name;
            pointCode = code;
            saveToProject();
        }
    }

	/**
	 * 101 and 102 are the ids of the A and B pick dialogs. Choice 0 takes the picked coordinate,
	 * which must hold exactly N, E and H. Choice 1 opens manual input, whose result comes back with
	 * request code 11 or 12.
	 */
	@Override
	public void onListItemSelected(int dialogId, int which, ArrayList<String> items) {
		if (dialogId == 101) {
			if (which == 0) {
				double[] coordinates = pickerHelper.getSecondaryCoordinates();
				if (coordinates.length != 3) {
					return;
				}
	
			    pointA.setBValidity(true);
			    pointA.setDCoorN(coordinates[0]);
			    pointA.setDCoorE(coordinates[1]);
			    pointA.setDCoorH(coordinates[2]);
	
				// Showing the values in the fields is what carries the pick into the calculation,
				// because calculate() reads the fields again.
				showCoordinates(R.id.TextViewCoordrA1, R.id.TextViewCoordrA2, R.id.TextViewCoordrA3, pointA);
			} else if (which == 1) {
				pickerHelper.startInputActivity(11);
				return;
			}
		}
		else if (dialogId == 102) {
			if (which == 0) {
				double[] coordinates = pickerHelper.getSecondaryCoordinates();
				if (coordinates.length != 3) {
					return;
				}
	
			    pointB.setBValidity(true);
			    pointB.setDCoorN(coordinates[0]);
			    pointB.setDCoorE(coordinates[1]);
			    pointB.setDCoorH(coordinates[2]);
	
			    showCoordinates(R.id.TextViewCoordrB1, R.id.TextViewCoordrB2, R.id.TextViewCoordrB3, pointB);
			} else if (which == 1) {
				pickerHelper.startInputActivity(12);
				return;
			}
		}
	}

    /**
     * Null text is written as an empty string. A missing view or one that is not an EditText is
     * ignored.
     */
    public void setEditTextValue(int editID, String text) {
        try {
            EditText editText = (EditText) findViewById(editID);
            if (editText != null) {
            	if(text == null) {
            		text = "";
            	}
            	
                editText.setText(text);
            }
        } catch (ClassCastException exp) {
        }
    }

    /**
     * Request 11 fills A and request 12 fills B from the returned North, East and High strings.
     * resultCode is not checked, and a null intent returns before super is called.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        
        Bundle bundle = data.getExtras();
        if (requestCode == 11) {
            pointA.setBValidity(true);
            pointA.setDCoorN(Double.valueOf(bundle.getString("ItemNorth")));
            pointA.setDCoorE(Double.valueOf(bundle.getString("ItemEast")));
            pointA.setDCoorH(Double.valueOf(bundle.getString("ItemHigh")));
            showCoordinates(R.id.TextViewCoordrA1, R.id.TextViewCoordrA2, R.id.TextViewCoordrA3, pointA);
        } else if (requestCode == 12) {
            pointB.setBValidity(true);
            pointB.setDCoorN(Double.valueOf(bundle.getString("ItemNorth")));
            pointB.setDCoorE(Double.valueOf(bundle.getString("ItemEast")));
            pointB.setDCoorH(Double.valueOf(bundle.getString("ItemHigh")));
            showCoordinates(R.id.TextViewCoordrB1, R.id.TextViewCoordrB2, R.id.TextViewCoordrB3, pointB);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.buttonIndirectSurveyCaculate ) {
			calculate();
		} else if (v.getId() == R.id.layoutToolCalculateCommonA) {
			// Opens the picker for A (101) or B (102). The choice comes back in
			// onListItemSelected.
			pickerHelper.showBasicSelectDialog(-1, 101);
		} else if (v.getId() == R.id.layoutToolCalculateCommonB) {
			pickerHelper.showBasicSelectDialog(-1, 102);
		} else if( v.getId() == R.id.buttonIndirectSurveySave ) {
            // Prefilled with the pending point name and code from PointLayerManager. The confirmed
            // values arrive in onInputConfirmed under id 100.
            DoubleEditDialogFragment dlg = DoubleEditDialogFragment.newInstance(getString(R.string.CollectAutoStartName),
            		100, PointLayerManager.getInstance().getPendingPointCode(), PointLayerManager.getInstance().getPendingCode());
            dlg.show(getFragmentManager(), "CollectAutoNameInputDialog");
		} else if( v.getId() == R.id.TextViewPointA ) {
            // The point labels only switch the visible panel; the whole layouts open the pickers.
            highlightPoint(1);
            setPanelVisibility(true, false);
        } else if( v.getId() == R.id.TextViewPointB ) {
            highlightPoint(2);
            setPanelVisibility(false, true);
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tool_calculate_equi_distance);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.ToolCalculateEquiDistanceTitle);

        // Default name and code, used until the save dialog replaces them.
        pointName = PointLayerManager.getInstance().getPendingPointCode();
        pointCode = PointLayerManager.getInstance().getPendingCode();

		initViews();
	}
}
