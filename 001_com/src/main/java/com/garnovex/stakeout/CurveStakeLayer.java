/*
 * Keeps one shared curve collection that draws its points on the map and tracks a selected point
 * for stakeout. draw projects each point's north and east through MapViewport into screen space
 * and labels it, drawing only the selected index when showAll is off. nextItem, previousItem,
 * selectNearest, setSelectedIndex and setCurrentIndex move selectedIndex, which locate hands to
 * the base collection's indexed locate. After a successful load the selection is taken from the
 * base class's current index.
 */
package com.garnovex.stakeout;

import android.graphics.Canvas;
import android.graphics.Color;

import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.curvelib.eFileError;
import com.garnovex.draw.MultiColorLineStyle;
import com.garnovex.draw.TextSymbol;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;

public class CurveStakeLayer extends CurveCollection
{
	private static CurveStakeLayer instance;
	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static CurveStakeLayer getInstance()
	{
		if (instance == null)
			instance = new CurveStakeLayer();

		return instance;
	}
	
	//Locate implementation
	public eFileError locate(double north, double east, double elevation, StakeoutResult result)
	{
		// Delegates to the five-argument overload with the current selection, so the result
		// describes the selected point.
		return instance.locate(selectedIndex, north, east, elevation, result);
	}
	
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

		linestyle.strokeScale = 2;
		// coord and point are reused on every pass; worldToScreen gets one (north, east) pair and
		// returns its screen x and y.
		double[] coord = new double[2];
		CurvePoint point = new CurvePoint();
		for (int i = 0; i < this.getCount(); i++)
		{
			// With showAll false only the selected index passes, so an out-of-range selectedIndex
			// draws nothing.
			if (showAll || selectedIndex == i)
				if (this.getPoint(i, point))
				{
					coord[0] = point.getNorth();
					coord[1] = point.getEast();

					float[] screenCoord = MapViewport.getInstance().worldToScreen(coord);
					linestyle.draw(canvas, screenCoord);

					textSymbol.drawText(canvas, point.getName(), screenCoord[0], screenCoord[1], true);
				}
		}
		
    }

	private boolean showAll = true;

	public void setShowAll(boolean showAll)
	{
		this.showAll = showAll;
	}

	private int selectedIndex = 0;

	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}

	public void nextItem()
	{
		selectedIndex++;
		// Wraps past the end to 0, e.g. with 3 points index 2 steps to 3 and becomes 0; with an
		// empty collection the index also ends at 0.
		if (selectedIndex >= getCount())
			selectedIndex = 0;
	}

	public void previousItem()
	{
		selectedIndex--;
		// Wraps below 0 to the last index; with an empty collection it becomes -1.
		if (selectedIndex < 0)
			selectedIndex = getCount() - 1;
	}

	public void selectNearest()
	{
		// Select the point closest to the current position
		int index = findNearest(ActivationConfig.getInstance().getProjectedX(), ActivationConfig.getInstance().getProjectedY());
		// A negative result from findNearest leaves the selection unchanged.
		if (index >= 0)
			selectedIndex = index;
	}

	public boolean isShowAll() {
		return showAll;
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
		// Only a successful load resyncs selectedIndex from the base class; on any other result
		// the previous selection stays.
		if (result == eFileError.SCD_SUCCEED)
			selectedIndex = super.getCurrentIndex();
		return result;
	}
}
