/*
 * Holds the shared road file and draws it: optionally the alignment limited to the visible area,
 * then every stake point from getStakePoints with its label. select sets the stake target either
 * for the road as a whole, with chainage and offset 0, or for one design point, whose chainage
 * comes from the point and whose offset comes from locating that point against the road. nextPoint
 * and previousPoint cycle index through the design points and reselect in the current stake mode,
 * doing nothing in road mode. pointName keeps the selected point's name for display.
 */
package com.garnovex.stakeout;

import android.graphics.Canvas;
import android.graphics.Color;

import com.garnovex.curvelib.BoundingBox;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.LabeledPoint;
import com.garnovex.curvelib.LabeledPointVector;
import com.garnovex.curvelib.PlanePoint;
import com.garnovex.curvelib.PointVector;
import com.garnovex.curvelib.RoadFile;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.curvelib.eStakeMode;
import com.garnovex.draw.MultiColorLineStyle;
import com.garnovex.draw.TextSymbol;
import com.garnovex.control.MapViewport;

public class RoadStakeLayer extends RoadFile
{
	private static RoadStakeLayer instance;
	public static RoadStakeLayer getInstance()
	{
		if (instance == null)
			instance = new RoadStakeLayer();

		return instance;
	}

	public void draw(Canvas canvas)
	{
		if (this.getPointCount() <= 0)
			return;

		PointVector alignment = new PointVector();

		MultiColorLineStyle linestyle = new MultiColorLineStyle();
		linestyle.dashed = new int[] {0};
		linestyle.colors = new int[] {Color.BLACK};
		linestyle.widths = new int[] {1};

		TextSymbol textSymbol = new TextSymbol();
		textSymbol.color = Color.BLACK;

		if (showOutline)
		{
			// Converts the canvas clip rectangle to world coordinates in the order minX, minY,
			// maxX, maxY so only the visible part of the alignment is fetched.
			double[] rectf = MapViewport.getInstance().rectToWorld(canvas.getClipBounds());
			BoundingBox bbox = new BoundingBox();
			bbox.setMinX(rectf[0]);
			bbox.setMinY(rectf[1]);
			bbox.setMaxX(rectf[2]);
			bbox.setMaxY(rectf[3]);
			// The second argument is the world length that toDistance gives for 5.0 screen units
			// at the current view.
			this.getAlignmentPoints(bbox, MapViewport.getInstance().toDistance(5.0F), alignment);
			// Interleaved x, y buffer with two slots per alignment point, drawn by a single
			// linestyle.draw call.
			double[] pts = new double[(int)(alignment.size() * 2L)];

			for (int index = 0; index < alignment.size(); index++)
			{
				PlanePoint point = alignment.get(index);
				pts[index * 2] = point.getX();
				pts[index * 2 + 1] = point.getY();
			}

			float[] screenPts = MapViewport.getInstance().worldToScreen(pts);
			linestyle.draw(canvas, screenPts);
		}

		double[] worldPoint = new double[2];
		LabeledPointVector stakePoints = new LabeledPointVector();

		// showLabels is passed for all three label options, so labels are either all requested or
		// none are.
		this.getStakePoints(stakePoints, showLabels, showLabels, showLabels);

		for (int i = 0; i < stakePoints.size(); i++)
		{
			LabeledPoint point = stakePoints.get(i);
			worldPoint[0] = point.getX();
			worldPoint[1] = point.getY();
			float[] pixel = MapViewport.getInstance().worldToScreen(worldPoint);
			linestyle.draw(canvas, pixel);
			textSymbol.drawText(canvas, point.getLabel(), pixel[0], pixel[1], false);
		}
	}

	private int index = 0;
	/**
	 * A negative index returns early unless in road mode, so selectedPoint is never null in the
	 * point case.
	 */
	public void select(eStakeMode mode, int index)
	{
		CurvePoint selectedPoint = null;
		if (index >= 0)
		{
			selectedPoint = new CurvePoint();
			this.getPoint(index, selectedPoint);
		}
		else
		{
			if (eStakeMode.SCD_STAKE_OUT_TYPE_ROAD != mode)
			{
				return;
			}
		}

		eStakeMode stakeMode;
		double chainage, offset;
		switch (mode)
		{
			case SCD_STAKE_OUT_TYPE_ROAD:
				// In road mode the target is the road itself, so the point name is cleared and
				// chainage and offset are both 0.
				this.pointName = "";
				stakeMode = eStakeMode.SCD_STAKE_OUT_TYPE_ROAD;
				chainage = 0.0;
				offset = 0.0;
				break;
			case SCD_STAKE_OUT_TYPE_POINT:
				// Only point mode stores the index that nextPoint and previousPoint step from.
				this.index = index;
				this.pointName = selectedPoint.getName();
				StakeoutResult result = new StakeoutResult();
				// Locates the design point against the road only to read its offset; the chainage
				// comes from the point's own mileage instead.
				locate(selectedPoint.getNorth(), selectedPoint.getEast(), selectedPoint.getHeight(), result);
				stakeMode = eStakeMode.SCD_STAKE_OUT_TYPE_POINT;
				chainage = selectedPoint.getMileage();
				offset = result.getOffset();
				break;
			default:
				return;//Don't "stake".
		}

		// The third argument is always 0.0 here, whichever mode was chosen.
		this.setStakeTarget(stakeMode, chainage, 0.0, offset);
	}

	private boolean showOutline = true;
	public void setShowOutline(boolean showOutline)
	{
		this.showOutline = showOutline;
	}

	private boolean showLabels = true;
	public void setShowLabels(boolean showLabels)
	{
		this.showLabels = showLabels;
	}

	private String pointName = "";

	public void nextPoint()
	{
		if (eStakeMode.SCD_STAKE_OUT_TYPE_ROAD == getStakeMode())
			return;

		index++;
		// Wraps past the last point to 0, e.g. with 4 points index 3 becomes 0, then select
		// refreshes the target.
		if (index >= getPointCount())
			index = 0;

		select(getStakeMode(), index);
	}

	public void previousPoint()
	{
		if (eStakeMode.SCD_STAKE_OUT_TYPE_ROAD == getStakeMode())
			return;

		index--;
		// Wraps to the last point; with 0 points the index becomes -1 and select returns without
		// changing the target.
		if (index < 0)
			index = getPointCount() - 1;

		select(getStakeMode(), index);
	}

	public boolean isShowOutline() {
		return showOutline;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public String getPointName() {
		return pointName;
	}
}
