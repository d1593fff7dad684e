/*
 * Draws a list of configuration items as named markers on the map. setPoints supplies the list by
 * reference, and each draw converts every item through the project's coordinate converter to grid
 * coordinates, then to screen pixels through MapViewport. A label goes 30 pixels above each point
 * and, when the matching bitmap has been loaded, an icon chosen by the item's count is placed over
 * it. The icons must be loaded before draw for any icon to appear.
 */
package com.garnovex.stakeout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garnovex.config.Item;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.draw.MultiColorLineStyle;
import com.garnovex.draw.TextSymbol;
import com.garnovex.control.MapViewport;
import com.garnovex.project.ProjectManager;

import java.util.ArrayList;

public class MarkerLayer
{
	static public boolean enabled;

	private static volatile MarkerLayer instance = null;

	/**
	 * Double-checked locking; because instance is volatile, a thread that sees it non-null also
	 * sees the fully constructed object.
	 */
	public static MarkerLayer getInstance()
	{
		if (instance == null)
		{
			synchronized (MarkerLayer.class)
			{
				if (instance == null)
					instance = new MarkerLayer();
			}
		}

		return instance;
	}

	public void loadPrimaryIcon(Resources res, int id)
	{
		// Decodes only once, so a later call with a different resource id keeps the first bitmap.
		if (primaryBitmap == null)
		{
			primaryBitmap = BitmapFactory.decodeResource(res, id);
		}
	}

	public void loadSecondaryIcon(Resources res, int id)
	{
		if (secondaryBitmap == null)
		{
			secondaryBitmap = BitmapFactory.decodeResource(res, id);
		}
	}

	private ArrayList<Item> points = null;


	// We determine if a given point is primary or secondary based on its
	// count.  Count == 1 indicates primary, Count == 0 indicates a secondary
	// measurement.
	private Bitmap primaryBitmap = null;
	private Bitmap secondaryBitmap = null;



	public void draw(Canvas canvas)
	{
		// A null or empty list draws nothing, so setPoints must be called first.
		if (points == null || points.size() <= 0)
			return;

		MultiColorLineStyle linestyle = new MultiColorLineStyle();
		linestyle.dashed = new int[]{0};
		linestyle.colors = new int[]{Color.RED};
		linestyle.widths = new int[]{2};

		TextSymbol textSymbol = new TextSymbol();
		textSymbol.color = Color.BLACK;

		linestyle.strokeScale = 2;

		double[] coord = new double[2];

		// Get the coordinate transformer
		CoordConverter transform = ProjectManager.getInstance().getCoordTransform();

		for (int i = 0;i<points.size();i++)
		{
			// Transform measurements to grid coordinates regardless, then
			// convert to pixels

			Item item = points.get(i);
			// Passes the item's value and tolerance as the two horizontal inputs and 0.0 as
			// height; results land in the reused one-element arrays outX, outY and outZ.
			transform.geodeticToGrid(item.getValue(), item.getTolerance(), 0.0, outX, outY, outZ);

			coord[0] = outX[0];
			coord[1] = outY[0];


			float[] screenCoords = MapViewport.getInstance().worldToScreen(coord);

			textSymbol.drawText(canvas, item.getName(), screenCoords[0], screenCoords[1] - 30, true);

			if (primaryBitmap != null && item.getCount() == 1)
			{
				// Centers the icon horizontally and raises it by three quarters of its height,
				// e.g. a 40x40 icon at (100, 200) is drawn from (80, 170).
				canvas.drawBitmap(primaryBitmap, screenCoords[0] - primaryBitmap.getWidth() / 2, screenCoords[1] - primaryBitmap.getHeight() * 3 / 4, new Paint());

			}
			else if (secondaryBitmap != null && item.getCount() == 0)
			{
				// Same placement for the secondary icon; items whose count is neither 0 nor 1 get
				// only their label.
				canvas.drawBitmap(secondaryBitmap, screenCoords[0] - secondaryBitmap.getWidth() / 2, screenCoords[1] - secondaryBitmap.getHeight() * 3 / 4, new Paint());

			}
		}
	}

	public void setPoints(ArrayList<Item> points)
	{
		this.points = points;
	}

	// recycled variables
	double[] outX = new double[1];
	/**
	 * One-element output buffers that geodeticToGrid fills for each item, shared by every draw
	 * call.
	 */
	double[] outY = new double[1];
	double[] outZ = new double[1];

}
