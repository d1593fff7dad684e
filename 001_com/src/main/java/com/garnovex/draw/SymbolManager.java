/*
 * Builds and holds the app-wide preset lists of point, polyline, polygon and text symbols and
 * hands them out by index. getInstance creates the single manager on first use, and its lists stay
 * empty until initSymbols fills them. Each later initSymbols call clears and rebuilds all four
 * lists with new objects. Callers select a preset by zero-based index, with the count getters
 * giving the valid range. An index outside that range yields a fresh default symbol that is not
 * stored, so changes made to it are lost.
 */
package com.garnovex.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.garnovex.basicsouthgnss.R;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.fileimport.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SymbolManager {
	/**
	 * Stays null until the first getInstance call.
	 */
	static SymbolManager instance;

	/**
	 * Checks and creates the instance without any locking, then returns the same object on every
	 * later call.
	 */
	public static SymbolManager getInstance() {
		if (instance == null) {
			instance = new SymbolManager();
		}
		return instance;
	}

	/**
	 * The lists are filled in insertion order and read by index. After initSymbols they hold 15,
	 * 10, 16 and 7 entries.
	 */
	private List<PointSymbol> pointSymbols = new ArrayList<PointSymbol>();
	private List<MultiColorLineStyle> polylineSymbols = new ArrayList<MultiColorLineStyle>();
	private List<PolygonSymbol> polygonSymbols = new ArrayList<PolygonSymbol>();
	private List<TextSymbol> textSymbols = new ArrayList<TextSymbol>();

	/**
	 * For a valid index the stored preset is returned, so editing it changes that preset for every
	 * caller. An invalid index, including any index before initSymbols runs, gets a new
	 * PointSymbol with class defaults: style 0, red, size 5. The declared return type is
	 * LineStyle, so callers must cast to reach fields such as style or icon.
	 */
	public LineStyle getPointSymbol(int index) {
		if (index >= 0 && index < pointSymbols.size()) {
			return pointSymbols.get(index);
		}
		return new PointSymbol();
	};

	/**
	 * names may be empty but not null. Entries 0 to 3 replace the base names Point, PolyLine,
	 * Polygon and Text, and missing entries keep those bases. For example, names {"Pt"} gives
	 * point labels Pt1 to Pt15 and polygon labels Polygon1 to Polygon16. context is used only in
	 * the icon branch.
	 */
	public void initSymbols(Context context, String[] names) {
		// Clearing first makes a repeated call replace the presets rather than append to them, so
		// the counts stay fixed. Objects handed out earlier are no longer in the lists.
		pointSymbols.clear();
		polylineSymbols.clear();
		polygonSymbols.clear();
		textSymbols.clear();

		// 点样式
		String name = "Point";
		if (names.length > 0) {
			name = names[0];
		}

		// The flag decides which eight presets fill slots 1 to 8: plain dots and discs when false,
		// bitmap icons when true. Slots 9 to 15 are the same either way.
		if (!BasicConfig.getInstance(null).isStubFeatureB()) {
			// Slots 1 to 5 are style 0 dots, each 3 times strokeScale wide, in black, blue, green,
			// red and yellow.
			PointSymbol pointGroup = new PointSymbol();
			pointGroup.label = name + "1";
			pointGroup.style = 0;
			pointGroup.color = Color.BLACK;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "2";
			pointGroup.style = 0;
			pointGroup.color = Color.BLUE;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "3";
			pointGroup.style = 0;
			pointGroup.color = Color.GREEN;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "4";
			pointGroup.style = 0;
			pointGroup.color = Color.RED;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "5";
			pointGroup.style = 0;
			pointGroup.color = Color.YELLOW;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);

			// Slots 6 to 8 are style 1 discs of radius 3 times strokeScale, in black, blue and
			// green.
			pointGroup = new PointSymbol();
			pointGroup.label = name + "6";
			pointGroup.style = 1;
			pointGroup.color = Color.BLACK;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "7";
			pointGroup.style = 1;
			pointGroup.color = Color.BLUE;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "8";
			pointGroup.style = 1;
			pointGroup.color = Color.GREEN;
			pointGroup.size = 3;
			pointSymbols.add(pointGroup);
		} else {
			// Icon slot N loads drawable gas_icon_N and stores what scaleBitmap returns when
			// called with 40 and 40. The colour and size still matter: with a null icon,
			// PointSymbol draws a style 0 dot of that colour and size instead.
			PointSymbol pointGroup = new PointSymbol();
			pointGroup.label = name + "1";
			pointGroup.style = 5;
			pointGroup.color = Color.BLACK;
			pointGroup.size = 4;
			Bitmap iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_1);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "2";
			pointGroup.style = 5;
			pointGroup.color = Color.BLUE;
			pointGroup.size = 4;
			iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_2);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "3";
			pointGroup.style = 5;
			pointGroup.color = Color.GREEN;
			pointGroup.size = 4;
			iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_3);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "4";
			pointGroup.style = 5;
			pointGroup.color = Color.RED;
			pointGroup.size = 4;
			iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_4);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "5";
			pointGroup.style = 5;
			pointGroup.color = Color.YELLOW;
			pointGroup.size = 4;
			iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_5);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);

			// Slots 6 to 8 use size 2 rather than 4, a difference that only shows in the dot
			// fallback.
			pointGroup = new PointSymbol();
			pointGroup.label = name + "6";
			pointGroup.style = 5;
			pointGroup.color = Color.BLACK;
			pointGroup.size = 2;
			iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_6);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "7";
			pointGroup.style = 5;
			pointGroup.color = Color.BLUE;
			pointGroup.size = 2;
			iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_7);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);

			pointGroup = new PointSymbol();
			pointGroup.label = name + "8";
			pointGroup.style = 5;
			pointGroup.color = Color.GREEN;
			pointGroup.size = 2;
			iconBitmap = ImageUtils.loadBitmap(context, R.drawable.gas_icon_8);
			pointGroup.icon = ImageUtils.scaleBitmap(iconBitmap, 40, 40);
			pointSymbols.add(pointGroup);
		}

		// Shared by both branches: slots 9 and 10 are red and yellow style 1 discs.
		PointSymbol pointGroup = new PointSymbol();
		pointGroup.label = name + "9";
		pointGroup.style = 1;
		pointGroup.color = Color.RED;
		pointGroup.size = 3;
		pointSymbols.add(pointGroup);

		pointGroup = new PointSymbol();
		pointGroup.label = name + "10";
		pointGroup.style = 1;
		pointGroup.color = Color.YELLOW;
		pointGroup.size = 3;
		pointSymbols.add(pointGroup);

		// Slots 11 to 15 are style 2 filled shapes built from the same offsets. Style 2 never
		// reads size, so slot 13's size of 0 draws the same shape as its neighbours.
		pointGroup = new PointSymbol();
		pointGroup.label = name + "11";
		pointGroup.style = 2;
		pointGroup.color = Color.BLACK;
		pointGroup.size = 2;
		// The pairs (6,1), (-6,1), (0,-6), (6,1) make a triangle 12 units wide and 7 tall, closed
		// by repeating the first vertex and scaled by strokeScale at draw time. Each slot gets its
		// own new array, so editing one slot's offsets leaves the others unchanged.
		pointGroup.points = new float[] { 6, 1, -6, 1, 0, -6, 6, 1 };
		pointSymbols.add(pointGroup);

		pointGroup = new PointSymbol();
		pointGroup.label = name + "12";
		pointGroup.style = 2;
		pointGroup.color = Color.BLUE;
		pointGroup.size = 2;
		pointGroup.points = new float[] { 6, 1, -6, 1, 0, -6, 6, 1 };
		pointSymbols.add(pointGroup);

		pointGroup = new PointSymbol();
		pointGroup.label = name + "13";
		pointGroup.style = 2;
		pointGroup.color = Color.GREEN;
		pointGroup.size = 0;
		pointGroup.points = new float[] { 6, 1, -6, 1, 0, -6, 6, 1 };
		pointSymbols.add(pointGroup);

		pointGroup = new PointSymbol();
		pointGroup.label = name + "14";
		pointGroup.style = 2;
		pointGroup.color = Color.RED;
		pointGroup.size = 2;
		pointGroup.points = new float[] { 6, 1, -6, 1, 0, -6, 6, 1 };
		pointSymbols.add(pointGroup);

		pointGroup = new PointSymbol();
		pointGroup.label = name + "15";
		pointGroup.style = 2;
		pointGroup.color = Color.YELLOW;
		pointGroup.size = 2;
		pointGroup.points = new float[] { 6, 1, -6, 1, 0, -6, 6, 1 };
		pointSymbols.add(pointGroup);

		// 线样式
		// 黑，蓝，绿，红，黄 实线；
		// 黑，蓝，绿，红，黄 虚线
		name = "PolyLine";
		if (names.length > 1) {
			name = names[1];
		}

		// Polyline slots 1 to 5 are width 3 with dashed 0. Slot N and slot N+5 share a colour and
		// differ only in the dashed entry.
		MultiColorLineStyle lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "1";
		lineGroup.dashed = new int[] { 0 };
		lineGroup.colors = new int[] { Color.BLACK };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "2";
		lineGroup.dashed = new int[] { 0 };
		lineGroup.colors = new int[] { Color.BLUE };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "3";
		lineGroup.dashed = new int[] { 0 };
		lineGroup.colors = new int[] { Color.GREEN };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "4";
		lineGroup.dashed = new int[] { 0 };
		lineGroup.colors = new int[] { Color.RED };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "5";
		lineGroup.dashed = new int[] { 0 };
		lineGroup.colors = new int[] { Color.YELLOW };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		// Slots 6 to 10 set the dashed entry to 1 and otherwise match slots 1 to 5.
		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "6";
		lineGroup.dashed = new int[] { 1 };
		lineGroup.colors = new int[] { Color.BLACK };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "7";
		lineGroup.dashed = new int[] { 1 };
		lineGroup.colors = new int[] { Color.BLUE };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "8";
		lineGroup.dashed = new int[] { 1 };
		lineGroup.colors = new int[] { Color.GREEN };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "9";
		lineGroup.dashed = new int[] { 1 };
		lineGroup.colors = new int[] { Color.RED };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		lineGroup = new MultiColorLineStyle();
		lineGroup.label = name + "10";
		lineGroup.dashed = new int[] { 1 };
		lineGroup.colors = new int[] { Color.YELLOW };
		lineGroup.widths = new int[] { 3 };
		polylineSymbols.add(lineGroup);

		// 面样式
		name = "Polygon";
		if (names.length > 2) {
			name = names[2];
		}

		// Every polygon preset keeps lineCount 1 and closed true from the class defaults. As a
		// result, only index 0 of each array is read, and each array here holds exactly one entry.
		PolygonSymbol polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "1";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		// A full ARGB literal whose top byte is FF. draw replaces its alpha with fillAlpha anyway.
		polygonGroup.fillColor = 0xFF0096FF;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "2";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.GREEN;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "3";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.RED;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "4";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.YELLOW;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "5";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.DKGRAY;
		polygonSymbols.add(polygonGroup);

		// Slots 6 to 10 use opaque white, which draw treats as no fill, so they render as outlines
		// only in black, blue, green, red and yellow. drawMasked also skips its clearing pass for
		// these slots.
		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "6";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.WHITE;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "7";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLUE };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.WHITE;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "8";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.GREEN };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.WHITE;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "9";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.RED };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.WHITE;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "10";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.YELLOW };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.WHITE;
		polygonSymbols.add(polygonGroup);

		// Slots 11 to 15 pair a dashed black outline with fills of blue, green, red, yellow and
		// dark grey.
		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "11";
		polygonGroup.dashed = new int[] { 1 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.BLUE;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "12";
		polygonGroup.dashed = new int[] { 1 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.GREEN;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "13";
		polygonGroup.dashed = new int[] { 1 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.RED;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "14";
		polygonGroup.dashed = new int[] { 1 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.YELLOW;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "15";
		polygonGroup.dashed = new int[] { 1 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		polygonGroup.fillColor = Color.DKGRAY;
		polygonSymbols.add(polygonGroup);

		polygonGroup = new PolygonSymbol();
		polygonGroup.label = name + "16";
		polygonGroup.dashed = new int[] { 0 };
		polygonGroup.lineColors = new int[] { Color.BLACK };
		polygonGroup.lineWidths = new int[] { 1 };
		// This literal's top byte is 0. draw sets the alpha to fillAlpha before filling, so at the
		// default 255 it fills opaque. It is also not equal to Color.WHITE, so the fill is not
		// skipped.
		polygonGroup.fillColor = 0xFFD700;
		polygonSymbols.add(polygonGroup);

		// 文本样式
		// 黑，蓝，青，灰，
		// 绿，红，黄
		name = "Text";
		if (names.length > 3) {
			name = names[3];
		}

		// Text presets store their name in text rather than label. They keep textSizeLevel 1 from
		// TextSymbol's defaults, which draws at size 24.
		TextSymbol textGroup = new TextSymbol();
		textGroup.text = name + "1";
		textGroup.color = Color.BLACK;
		textSymbols.add(textGroup);

		textGroup = new TextSymbol();
		textGroup.text = name + "2";
		textGroup.color = Color.BLUE;
		textSymbols.add(textGroup);

		textGroup = new TextSymbol();
		textGroup.text = name + "3";
		textGroup.color = Color.CYAN;
		textSymbols.add(textGroup);

		textGroup = new TextSymbol();
		textGroup.text = name + "4";
		textGroup.color = Color.GRAY;
		textSymbols.add(textGroup);

		textGroup = new TextSymbol();
		textGroup.text = name + "5";
		textGroup.color = Color.GREEN;
		textSymbols.add(textGroup);

		textGroup = new TextSymbol();
		textGroup.text = name + "6";
		textGroup.color = Color.RED;
		textSymbols.add(textGroup);

		textGroup = new TextSymbol();
		textGroup.text = name + "7";
		textGroup.color = Color.YELLOW;
		textSymbols.add(textGroup);
	}

	/**
	 * Each count is the exclusive upper bound for the matching getter's index, and every count is
	 * 0 before initSymbols runs.
	 */
	public int getPointCount() {
		return pointSymbols.size();
	}

	/**
	 * Uses the same fallback rule as getPointSymbol: an invalid index gets a new
	 * MultiColorLineStyle that is not stored.
	 */
	public LineStyle getPolylineSymbol(int index) {
		if (index >= 0 && index < polylineSymbols.size()) {
			return polylineSymbols.get(index);
		}
		return new MultiColorLineStyle();
	};

	public int getPolylineCount() {
		return polylineSymbols.size();
	}

	/**
	 * An invalid index gets a new PolygonSymbol with class defaults: a green outline, a blue fill
	 * and one solid group.
	 */
	public LineStyle getPolygonSymbol(int index) {
		if (index >= 0 && index < polygonSymbols.size()) {
			return polygonSymbols.get(index);
		}
		return new PolygonSymbol();
	};

	public int getPolygonCount() {
		return polygonSymbols.size();
	}

	/**
	 * Returns TextSymbol directly because it does not extend LineStyle. An invalid index gets a
	 * new black, level 1 symbol with empty text.
	 */
	public TextSymbol getTextSymbol(int index) {
		if (index >= 0 && index < textSymbols.size()) {
			return textSymbols.get(index);
		}
		return new TextSymbol();
	};

	public int getTextCount() {
		return textSymbols.size();
	}
}
