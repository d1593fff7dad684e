/*
 * Holds the shared file of stake lines and draws them for line stakeout. draw paints the selected
 * line red and, when showAll is on or nothing is selected, staked lines green and the rest blue,
 * labels each by name or by number pair, adds interval marks from getIntervalPoints on the
 * selected line, then draws SegmentOverlay on top. selectedIndex is the state shared by locate,
 * draw and the navigation methods; a negative value means no selection, and nextPoint and
 * previousPoint then do nothing. selectNearest marks the current line staked before moving to the
 * nearest one.
 */
package com.garnovex.stakeout;

import android.graphics.Canvas;
import android.graphics.Color;

import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.curvelib.LabeledPoint;
import com.garnovex.curvelib.LabeledPointVector;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.curvelib.eFileError;
import com.garnovex.draw.MultiColorLineStyle;
import com.garnovex.draw.TextSymbol;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.track.SegmentOverlay;

public class PointStakeLayer extends CurveFile
{
	private static PointStakeLayer instance;
	public static PointStakeLayer getInstance()
	{
		if (instance == null)
			instance = new PointStakeLayer();

		return instance;
	}
	
	//Locate implementation
	public eFileError locate(double north, double east, 
								double elevation, StakeoutResult result)
	{
		// Passes selectedIndex to the indexed locate overload unchanged, including a negative
		// value.
		return this.locate(selectedIndex, north, east, elevation, result);
	}
	
	//Draw
	public void draw(Canvas canvas)
	{
		if (this.getCount() <= 0)
			return;

		MultiColorLineStyle linestyle = new MultiColorLineStyle();
		linestyle.dashed = new int[]{0};
		linestyle.colors = new int[]{Color.RED};
		linestyle.widths = new int[]{2};

		TextSymbol textSymbol = new TextSymbol();
		textSymbol.color = Color.BLACK;

		linestyle.strokeScale = 1;
		// Four slots, start north and east then end north and east, which worldToScreen turns into
		// one screen segment.
		double[] coord = new double[4];
		CurvePoint2 stakeLine = new CurvePoint2();
		for (int i = 0;i<getInstance().getCount();i++)
		{
			// Lines whose data can't be read are skipped.
			if (getInstance().getPoint(i, stakeLine))
			{
				// The selected line draws red at scale 2; any other line draws only when showAll
				// is on or no line is selected.
				if (selectedIndex == i)
				{
					linestyle.strokeScale = 2;

					linestyle.colors = new int[]{Color.RED};
				}
				else if (showAll || selectedIndex < 0)
				{
					if (stakeLine.isStaked())
					{
						linestyle.strokeScale = 2;
						linestyle.colors = new int[]{Color.GREEN};
					}
					else
					{
						linestyle.strokeScale = 1;
						linestyle.colors = new int[]{Color.rgb(7, 128, 241)};
					}
				}
				else
				{
					continue;
				}
			}
			else
			{
				continue;
			}

			coord[0] = stakeLine.getStartNorth();
			coord[1] = stakeLine.getStartEast();
			coord[2] = stakeLine.getEndNorth();
			coord[3] = stakeLine.getEndEast();

			float[] screenCoords = MapViewport.getInstance().worldToScreen(coord);
			linestyle.draw(canvas, screenCoords);

			// Numbered mode labels the start i+1 and the end i+1 with a prime, e.g. the third line
			// shows 3 and 3'; otherwise the name is centered at the segment's midpoint.
			if (numberLabels)
			{
				textSymbol.drawText(canvas, ((i+1)+""), screenCoords[0], screenCoords[1], false);
				textSymbol.drawText(canvas, ((i+1)+"'"), screenCoords[2], screenCoords[3], false);
			}
			else
			{
				textSymbol.drawText(canvas, stakeLine.getName(), (screenCoords[0]+screenCoords[2])/2, (screenCoords[1]+screenCoords[3])/2, true);
			}

			// Interval marks appear only on the selected line and only when the mileage interval
			// exceeds 0.01.
			if (this.selectedIndex == i && this.getMileageInterval() > 0.01)
			{
				// Draw the interval points along the selected line

				double[] pathPoint = new double[2];
				LabeledPointVector intervalPoints = new LabeledPointVector();

				this.getIntervalPoints(selectedIndex, this.getMileageInterval(), intervalPoints);

				linestyle.colors = new int[]{Color.BLACK};
				linestyle.strokeScale = 1;

				for (int j = 0;j<intervalPoints.size();j++)
				{
					LabeledPoint point = intervalPoints.get(j);
					pathPoint[0] = point.getX();
					pathPoint[1] = point.getY();

					float[] screenPathPoints = MapViewport.getInstance().worldToScreen(pathPoint);
					linestyle.draw(canvas, screenPathPoints);
					textSymbol.drawText(canvas, point.getLabel(), screenPathPoints[0], screenPathPoints[1], false);
				}

				linestyle.colors = new int[]{Color.RED};
			}
		}

		// The overlay is drawn after, and so over, all lines; the early return skips it when the
		// file is empty.
		SegmentOverlay.getInstance().draw(canvas);
	}

	private boolean showAll = true;

	public void setShowAll(boolean showAll)
	{
		this.showAll = showAll;
	}

	boolean numberLabels = false;

	private int selectedIndex = 0;

	public void setSelectedIndex(int index)
	{
		// In numbered-label mode a negative index is forced to 0, so having no selection is only
		// possible with name labels.
		if (numberLabels && index < 0)
		{
			selectedIndex = 0;
			return;
		}

		selectedIndex = index;
	}

	public void nextPoint()
	{
		// With no selection, navigation stays without one.
		if (selectedIndex < 0)
			return;

		selectedIndex++;
		if (selectedIndex >= getCount())
			selectedIndex = 0;
	}

	public void previousPoint()
	{
		if (selectedIndex < 0)
			return;

		selectedIndex--;
		// Wraps to the last line; with 0 lines this yields -1, which then disables further
		// navigation.
		if (selectedIndex < 0)
			selectedIndex = getCount() - 1;
	}

	public void selectNearest()
	{
		// The line being left is marked staked first, even when findNearest then finds nothing or
		// the same line.
		setStaked(selectedIndex, true);

		// Select the line closest to the current position
		int index = findNearest(ActivationConfig.getInstance().getProjectedX(), ActivationConfig.getInstance().getProjectedY());

		if (index >= 0)
			selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean isShowAll() {
		return showAll;
	}

	public boolean isNumberLabels() {
		return numberLabels;
	}

	// The file's current index is the selection that locate and draw use.
	@Override
	public int getCurrentIndex() {
		return selectedIndex;
	}

	@Override
	public void setCurrentIndex(int index) {
		setSelectedIndex(index);
	}

	@Override
	public eFileError load(String path) {
		eFileError result = super.load(path);
		if (result == eFileError.SCD_SUCCEED)
			selectedIndex = super.getCurrentIndex();
		return result;
	}
}
