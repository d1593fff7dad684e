/*
 * Loads an ESRI shapefile into an in-memory DrawLayer of points, lines or polygons, reads record
 * attributes from the matching .dbf and the coordinate system from the matching .prj, then draws
 * the layer and measures polygon overlaps against a selection. load must run first: it fills
 * shapes, projection, attributes and the header bounds that every other method reads. Two
 * converters link the spaces: convertToProject goes from layer coordinates through geodetic
 * longitude and latitude into the project grid held by ProjectManager, and convertToLayer goes the
 * other way. draw and getBounds call needsReproject to decide whether conversion is needed, while
 * queryArea always moves the selection into layer space before intersecting with JTS.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.util.Log;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.EllipsoidInfo;
import com.garnovex.coordtransform.GaussParams;
import com.garnovex.coordtransform.GaussProjection;
import com.garnovex.coordtransform.LambertProjection;
import com.garnovex.coordtransform.LambertDualLatitudeProjection;
import com.garnovex.coordtransform.LambertParams;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.control.MapViewport;
import com.garnovex.project.ProjectManager;
import com.garnovex.areajoin.AreaRecord;
import com.garnovex.areajoin.SummaryTable;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.gdal.osr.SpatialReference;
import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineZShape;

/**
 * Holds one loaded shapefile at a time; loading a different name replaces the shapes and
 * attributes, and close clears them.
 */
public class ShapefileLayer {
	/**
	 * Converter for the layer's own coordinate system, built from the .prj by load; null until the
	 * first load, and a plain CoordConverter when no .prj could be read. When its type is PT_NULL,
	 * layer coordinates are used directly as longitude and latitude.
	 */
	CoordConverter projection = null;
	/**
	 * Name passed to the last successful load; load compares it case-insensitively to skip
	 * reloading the same file.
	 */
	private String layerName = "";
	/**
	 * Shapes of the loaded file; its mode is 0 for points, 1 for lines and 2 for polygons, fixed
	 * by the first record read.
	 */
	private DrawLayer shapes = null;

	/**
	 * Symbol that masks polygon holes in draw; replaced by the polygon symbol for the current mode
	 * on each polygon draw.
	 */
	PolygonSymbol vertexRenderer = new PolygonSymbol();

	/**
	 * Attribute table from the .dbf beside the shapefile, indexed by record number; null when it
	 * is missing or failed to load.
	 */
	com.garnovex.southshapelib.ShapeFile attributes = null;
	
	/**
	 * Header bounding box in the file's own X/Y order; getBounds swaps the axes to match the
	 * layer's vertices.
	 */
	private double minX, maxX, minY, maxY;
	
	/**
	 * Returns the attribute as text, or an empty string when no table is loaded, the field index
	 * is out of range or the bytes cannot be decoded. Type 1 is read as int, type 2 as double, and
	 * every other type as raw bytes decoded with GB2312.
	 */
	private String getAttribute(int shapeId, int fieldId) {
		String attr = "";

		if (attributes == null)
			return attr;

		if (fieldId < 0 || fieldId >= attributes.getFieldCount()) {
			return attr;
		}

		try {
			switch (attributes.getFieldType(fieldId)) {
			case 1:
				attr = Integer.toString(attributes.getIntValue(shapeId, fieldId));
				break;
			case 2:
				attr = Double.toString(attributes.getDoubleValue(shapeId, fieldId));
				break;
			default:
				byte bytes[] = attributes.getStringBytes(shapeId, fieldId);
				attr = new String(bytes, "gb2312");
				break;
			}
		} catch (UnsupportedEncodingException e) {
			return attr;
		}

		return attr;
	}

	/**
	 * Builds projection from a parsed .prj: the ellipsoid comes from the SPHEROID name, semi-major
	 * axis and inverse flattening, and the PROJECTION name picks the converter class. A null
	 * reference gives a default CoordConverter; an empty or missing PROJECTION gives a
	 * CoordConverter carrying only the ellipsoid.
	 */
	private void applyProjection(SpatialReference wktReference)
	{
		if (wktReference == null) {
			projection = new CoordConverter();
		} else {
			wktReference.ExportToWkt();
			wktReference.ExportToPrettyWkt();
			
			EllipsoidInfo ellipsoidInfo = new EllipsoidInfo();
			
			ellipsoidInfo.setName(wktReference.GetAttrValue("SPHEROID"));
			ellipsoidInfo.setSemiMajor(wktReference.GetSemiMajor());
			ellipsoidInfo.setInvFlattening(wktReference.GetInvFlattening());
			
			String projectTypeString = wktReference.GetAttrValue("PROJECTION");
			if (projectTypeString != null && 0 != projectTypeString.compareToIgnoreCase("") ) {
				// Both Lambert branches read the same seven parameters, including both standard
				// parallels, and differ only in the converter class chosen.
				if (0 == projectTypeString.compareToIgnoreCase("Lambert_Conformal_Conic_1SP")) {
					
					LambertParams params = new LambertParams();
					params.setParam0(wktReference.GetNormProjParm("central_meridian"));
					params.setParam4(wktReference.GetNormProjParm("latitude_of_origin"));
					params.setParam1(wktReference.GetNormProjParm("false_northing"));
					params.setParam2(wktReference.GetNormProjParm("false_easting"));
					params.setParam3(wktReference.GetNormProjParm("scale_factor"));
					params.setParam5(wktReference.GetNormProjParm("standard_parallel_1"));
					params.setParam6(wktReference.GetNormProjParm("standard_parallel_2"));
					
					LambertProjection coord = new LambertProjection();
					coord.setEllipsoidParameter(ellipsoidInfo);
					coord.setLambertParameter(params);
					
					projection = coord;
					
				} else if (0 == projectTypeString.compareToIgnoreCase("Lambert_Conformal_Conic_2SP")) {
					
					LambertParams params = new LambertParams();
					params.setParam0(wktReference.GetNormProjParm("central_meridian"));
					params.setParam4(wktReference.GetNormProjParm("latitude_of_origin"));
					params.setParam1(wktReference.GetNormProjParm("false_northing"));
					params.setParam2(wktReference.GetNormProjParm("false_easting"));
					params.setParam3(wktReference.GetNormProjParm("scale_factor"));
					params.setParam5(wktReference.GetNormProjParm("standard_parallel_1"));
					params.setParam6(wktReference.GetNormProjParm("standard_parallel_2"));
					
					LambertDualLatitudeProjection coord = new LambertDualLatitudeProjection();
					coord.setEllipsoidParameter(ellipsoidInfo);
					coord.setLambertParameter(params);
					
					projection = coord;
					
				} else if (0 == projectTypeString.compareToIgnoreCase("Transverse_Mercator")) {
					
					// Transverse Mercator maps to the Gauss converter with five parameters,
					// latitude of origin going into param5.
					GaussParams params = new GaussParams();
					params.setParam0(wktReference.GetNormProjParm("central_meridian"));
					params.setParam1(wktReference.GetNormProjParm("false_northing"));
					params.setParam2(wktReference.GetNormProjParm("false_easting"));
					params.setParam3(wktReference.GetNormProjParm("scale_factor"));
					params.setParam5(wktReference.GetNormProjParm("latitude_of_origin"));
					
					GaussProjection coord = new GaussProjection();
					coord.setEllipsoidParameter(ellipsoidInfo);
					coord.setGaussParameter(params);
					
					projection = coord;
					
				} else {
					
					// Any other named projection is treated as Transverse Mercator with the same
					// parameters, so an unrecognised name still yields a Gauss converter.
					GaussParams params = new GaussParams();
					params.setParam0(wktReference.GetNormProjParm("central_meridian"));
					params.setParam1(wktReference.GetNormProjParm("false_northing"));
					params.setParam2(wktReference.GetNormProjParm("false_easting"));
					params.setParam3(wktReference.GetNormProjParm("scale_factor"));
					params.setParam5(wktReference.GetNormProjParm("latitude_of_origin"));
					
					GaussProjection coord = new GaussProjection();
					coord.setEllipsoidParameter(ellipsoidInfo);
					coord.setGaussParameter(params);
					
					projection = coord;
				}
				
			} else {
				projection = new CoordConverter();
				projection.setEllipsoidParameter(ellipsoidInfo);			
			}
			
		}
	}
	
	/**
	 * Decides whether layer and project coordinates differ, testing from cheapest to dearest: no
	 * layer converter means no conversion; a different projection type, or an ellipsoid differing
	 * by more than 1e-8 in semi-major axis or inverse flattening, means conversion. Otherwise the
	 * grid point (minX, minY) is sent to geodetic by both converters, and a difference over 1e-11
	 * in latitude or longitude shows that the remaining projection parameters differ. Only that
	 * one point is checked.
	 */
	private boolean needsReproject(double minX, double minY) {

		if (projection == null)
			return false;

		if (projection.getProjectType() != com.garnovex.project.ProjectManager.getInstance().getCoordTransform()
				.getProjectType()) {
			return true;
		}
		EllipsoidInfo ellipsoid = projection.getEllipsoid();
		EllipsoidInfo project = ProjectManager.getInstance().getCoordTransform().getEllipsoid();

		if (Math.abs(ellipsoid.getSemiMajor() - project.getSemiMajor()) > 1.0e-8
				|| Math.abs(ellipsoid.getInvFlattening() - project.getInvFlattening()) > 1.0e-8) {
			return true;
		}

		double[] lat0 = new double[1], long0 = new double[1], h0 = new double[1];
		double[] lat1 = new double[1], long1 = new double[1], h1 = new double[1];

		projection.gridToGeodetic(minX, minY, 0, long0, lat0, h0);
		ProjectManager.getInstance().getCoordTransform().gridToGeodetic(minX, minY, 0, long1, lat1, h1);

		if (Math.abs(lat0[0] - lat1[0]) > 1.0e-11 || Math.abs(long0[0] - long1[0]) > 1.0e-11) {
			return true;
		}

		return false;
	}

	/**
	 * Maps interleaved project-grid pairs (x0, y0, x1, y1, ...) into layer coordinates: each pair
	 * goes to geodetic through the project converter, then to the layer grid, or stays as
	 * longitude and latitude when the layer type is PT_NULL. Returns a new array of the same
	 * length; with an odd length the last slot stays 0.0. With no layer converter the input array
	 * itself is returned.
	 */
	double convertToLayer(double[] array)[] {
		if (projection == null)
			return array;

		double[] projPointBuffer = new double[array.length];

		double[] latPoint = new double[1], longPoint = new double[1], hPoint = new double[1];
		double[] xPoint = new double[1], yPoint = new double[1];

		for (int i = 0; i + 1 < array.length; i += 2) {
			ProjectManager.getInstance().getCoordTransform().gridToGeodetic(array[i], array[i + 1], 0, longPoint, latPoint, hPoint);

			if (projection.getProjectType() != ProjectType.PT_NULL) {
				projection.geodeticToGrid(longPoint[0], latPoint[0], 0, xPoint, yPoint, hPoint);
			} else {
				xPoint[0] = longPoint[0];
				yPoint[0] = latPoint[0];
			}
			projPointBuffer[i] = xPoint[0];
			projPointBuffer[i+1] = yPoint[0];
		}

		return projPointBuffer;

	}

	/**
	 * Intersects a selection polygon, given in project coordinates, with every polygon of the
	 * layer and returns one summary row per overlapping shape holding its attribute value and the
	 * overlap area. Returns null for a non-polygon layer, a selection under three vertices, failed
	 * bounds, a missing geometry, no attribute table or a bad field index.
	 */
	public ArrayList<SummaryTable.SummaryRow> queryArea(DrawPolygon polygon, int fieldIndex, boolean completelyInside) {

		if (shapes == null || polygon == null || polygon.getVertexCount() < 3 || 2 != shapes.getMode())
			return null;

		// The selection is moved into layer coordinates so JTS intersects both geometries in the
		// same space. The area is measured in layer units, or in the project's grid for a layer
		// in degrees.
		double[] polyVerticesBuffer = convertToLayer(polygon.toCoordinateArray());

		DrawPolygon selectedPoly = new DrawPolygon(-1);
		// The loop consumes two values per pass, the inner i++ taking x and the header's i++
		// moving past y; e.g. {10, 20, 30, 40} gives vertices (10, 20) and (30, 40).
		for (int i = 0; i < polyVerticesBuffer.length; i++) {
			Vertex v = new Vertex();
			v.x = polyVerticesBuffer[i++];
			v.y = polyVerticesBuffer[i];
			selectedPoly.addVertex(v);
		}
		// Bounds of the selection in layer space, used below as a cheap box test before the JTS
		// intersection.
		double[] polyMinX = new double[1], polyMaxX = new double[1];
		double[] polyMinY = new double[1], polyMaxY = new double[1];
		if (!selectedPoly.expandBounds(polyMinX, polyMaxX, polyMinY, polyMaxY, false))
			return null;

		Geometry selectedPolyGeometry = selectedPoly.toGeometry();
		if (null == selectedPolyGeometry)
			return null;

		if (attributes == null || fieldIndex < 0 || fieldIndex >= attributes.getFieldCount())
			return null;

		String keyText = "";
		try {
			// The text from getRecordBytes for this field becomes the caption of the first column.
			keyText = new String(attributes.getRecordBytes(fieldIndex), "gb2312");
		} catch (UnsupportedEncodingException except) {
			return null;
		}

		SummaryTable summary = new SummaryTable();
		// Column kind follows the dbf field type: type 1 maps to 0, type 2 to 1, anything else to
		// 2; the area column below uses kind 1, as double fields do.
		switch (attributes.getFieldType(fieldIndex)) {
		case 1:
			summary.addCategory(0, keyText);
			break;
		case 2:
			summary.addCategory(1, keyText);
			break;
		default:
			summary.addCategory(2, keyText);
			break;
		}
		summary.addCategory(1, "JoinArea");
		// Shapes with fewer than three vertices, outside the selection box, without geometry, or
		// whose intersection has under three points add no row.
		for (int i = 0; i < shapes.getShapeCount(); i++) {

			DrawObject shape = shapes.getShapeAt(i);
			if (null == shape || shape.getVertexCount() < 3)
				continue;

			if (!shape.intersects(polyMinX[0], polyMaxX[0], polyMinY[0], polyMaxY[0]))
				continue;

			Geometry shapeGeometry = shape.toGeometry();
			if (null == shapeGeometry)
				continue;

			Geometry intersectionGeometry = selectedPolyGeometry.intersection(shapeGeometry);
			if (intersectionGeometry == null || intersectionGeometry.getNumPoints() < 3)
				continue;

			AreaRecord record = new AreaRecord();
			try {
				// The name column always reads the field's string bytes, whatever its type, keyed
				// by the shape id that load set to the record number.
				record.addName(new String(attributes.getStringBytes(shape.getId(), fieldIndex), "gb2312"));
			} catch (UnsupportedEncodingException except) {
				record.addName("");
			}
			String areaText = "";
			// Only polygonal overlaps get an area; any other intersection result leaves the area
			// column empty.
			if (0 == intersectionGeometry.getGeometryType().compareTo("Polygon") 
			 || 0 == intersectionGeometry.getGeometryType().compareTo("MultiPolygon")) {
				Geometry areaGeometry = intersectionGeometry;
				// For a degree layer the clone's coordinates are moved into the project grid so
				// getArea works in grid units instead of square degrees; cloning leaves
				// intersectionGeometry unchanged, and geometryChanged clears the cached envelope
				// JTS keeps after the in-place edit.
				if (projection.getProjectType() == ProjectType.PT_NULL) {
					areaGeometry = (Geometry) intersectionGeometry.clone();
					areaGeometry.apply(new CoordinateFilter() {
						@Override
						public void filter(Coordinate coordinate) {
							double[] grid = convertToProject(new double[]{coordinate.x, coordinate.y});
							coordinate.x = grid[0];
							coordinate.y = grid[1];
						}
					});
					areaGeometry.geometryChanged();
				}
				// Locale.ENGLISH keeps the decimal point as '.', e.g. 1234.5 prints as 1234.50000,
				// whatever the device locale.
				areaText = String.format(Locale.ENGLISH, "%.5f", GeoUtils.squareMetersToDefaultArea(areaGeometry.getArea()));
			}
			record.addName(areaText);
			summary.addRow(record);
		}

		// For a degree layer the rows were measured in the project grid, so the untouched
		// selection in project coordinates is used; otherwise the layer-space copy matches the
		// rows.
		double perimeter[] = new double[1], area[] = new double[1];
		(projection.getProjectType() == ProjectType.PT_NULL ? polygon : selectedPoly).fillCenter(perimeter, area);
		// The summary uses the selection's area, in the same space and unit as the rows.
		return summary.summarize(GeoUtils.squareMetersToDefaultArea(area[0]));

	}

	/**
	 * Closes the stream and ignores a close failure, for the error paths of load.
	 */
	private void closeQuietly(FileInputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Clears layerName so the next load of the same file reads it again, then resets and drops the
	 * shapes and closes the attribute table. projection and the header bounds are kept.
	 */
	public void close() {
		layerName = "";
		if (null != shapes) {
			shapes.reset();
			shapes = null;
		}
		if (null != attributes) {
			attributes.close();
			attributes = null;
		}
	}

	/**
	 * Draws the shapes that meet the canvas clip, then optionally labels them with an attribute.
	 * Each shape is drawn inside its own saved canvas layer, which is restored before moving on.
	 */
	public void draw(Canvas canvas, DrawSettings drawSettings) {

		if (null == shapes)
			return;

		LineStyle symbol = null;

		// Points and lines draw with strokeScale 2 set on the symbol the manager returns; polygons
		// also take that symbol as vertexRenderer for hole masking. Any other mode leaves symbol
		// null and nothing is drawn.
		switch (shapes.getMode()) {
		case 0:
			symbol = SymbolManager.getInstance().getPointSymbol(drawSettings.mode);
			symbol.strokeScale = 2;
			break;
		case 1:
			symbol = SymbolManager.getInstance().getPolylineSymbol(drawSettings.mode);
			symbol.strokeScale = 2;
			break;
		case 2:
			symbol = SymbolManager.getInstance().getPolygonSymbol(drawSettings.mode);
			vertexRenderer = (PolygonSymbol)SymbolManager.getInstance().getPolygonSymbol(drawSettings.mode);
			break;
		}
		if (null == symbol)
			return;

		// The clip rectangle in world terms is read as minX, minY, maxX, maxY by the intersects
		// call below; for a reprojected layer it is moved into layer coordinates because the
		// shapes keep their file coordinates.
		double[] worldRect = MapViewport.getInstance().rectToWorld(canvas.getClipBounds());
		// layer需要投影
		boolean layerNeedsReproject = needsReproject(worldRect[0], worldRect[2]);
		if (layerNeedsReproject)
			worldRect = convertToLayer(worldRect);

		// The label symbol is chosen by drawSettings.offset and takes its size level from
		// drawSettings.step before any label is drawn.
		TextSymbol textSymbol = SymbolManager.getInstance().getTextSymbol(drawSettings.offset);
		textSymbol.textSizeLevel = drawSettings.step;

		// Counts shapes that reached the label check, for the limit below.
		int labelCount = 0;
		for (DrawObject shape : shapes.getShapes()) {
			// Drawing stops at once when LayerManager.renderInProgress turns false.
			if(!LayerManager.renderInProgress)
				return;
			// 仅处理一个点或一个点以上的
			if (shape.getVertexCount() < 1)
				continue;

			// Box test in layer coordinates culls shapes outside the clip.
			if (!shape.intersects(worldRect[0], worldRect[2], worldRect[1], worldRect[3]))
				continue;

			// Each shape, with its holes, is drawn into its own full-canvas layer at alpha 255 and
			// composited back by restoreToCount at the end of the pass.
			int saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
			float[] screenPoints = null;
			if (shapes.getMode() == 2) {
				// Each sub-polygon is converted, drawn, and then its holes are passed to
				// vertexRenderer.drawMasked in screen coordinates.
				for (DrawPolygon poly : ((DrawPolygon) shape).getSubPolygons()) {

					double[] polyArray = poly.toCoordinateArray();
					if (layerNeedsReproject)
						polyArray = convertToProject(polyArray);

					screenPoints = MapViewport.getInstance().worldToScreen(polyArray);

					symbol.draw(canvas, screenPoints);

					for (int i = 0; i < poly.getHoles().size(); i++) {
						double[] ringArray = poly.getHoles().get(i).toCoordinates();
						if (layerNeedsReproject)
							ringArray = convertToProject(ringArray);

						vertexRenderer.drawMasked(canvas, MapViewport.getInstance().worldToScreen(ringArray));
					}
				}
			} else {
				// Points and lines draw their whole coordinate array in one call.
				double[] shapeArray = shape.toCoordinateArray();
				if (layerNeedsReproject)
					shapeArray = convertToProject(shapeArray);
				screenPoints = MapViewport.getInstance().worldToScreen(shapeArray);

				symbol.draw(canvas, screenPoints);

			}
			
			//只显示70个属性
			if (!BasicConfig.getInstance(null).isShowAllLabels()) {
				
				// Post-increment makes the test true on the 72nd shape to get here: 71 shapes are
				// drawn and, when labels are on, labelled; the 72nd is drawn but not labelled, its
				// layer is restored and draw returns without visiting later shapes. With
				// show-all-labels on, no limit applies.
				if (labelCount++ > 70){
				    canvas.restoreToCount(saveCount);
				    return;
			    }				
			}

			if (drawSettings.enabled) {

				// tag is the attribute field index shown as the label.
				String text = getAttribute(shape.getId(), drawSettings.tag);

				// For polygons, screenPoints holds the screen points of the last sub-polygon drawn. The
				// label is anchored at its first point.
				if (0 == drawSettings.selectedFile && screenPoints != null) {
					// The second draw, shifted 20 pixels right, is made only when all labels are
					// shown, and passes true where the first passes false.
					textSymbol.drawText(canvas, text, screenPoints[0], screenPoints[1], false);
					if (BasicConfig.getInstance(null).isShowAllLabels())
						textSymbol.drawText(canvas, text, screenPoints[0] + 20, screenPoints[1], true);
				} else {
					double[] labelX = new double[1];
					labelX[0] = 0;
					double[] labelY = new double[1];
					labelY[0] = 0;
					float[] screenX = new float[1];
					screenX[0] = 0;
					float[] screenY = new float[1];
					screenY[0] = 0;
					// Otherwise the label sits at the shape's first point, converted to the
					// project grid first when the layer needs it; nothing is drawn when
					// fillFirstPoint fails.
					if (shape.fillFirstPoint(labelX, labelY)) {
						if (!layerNeedsReproject)
							MapViewport.getInstance().worldToScreenPoint(labelX[0], labelY[0], screenX, screenY);
						else {
							double[] labelPoint = new double[2];
							labelPoint[0] = labelX[0];
							labelPoint[1] = labelY[0];
							labelPoint = convertToProject(labelPoint);
							MapViewport.getInstance().worldToScreenPoint(labelPoint[0], labelPoint[1], screenX, screenY);
						}
						textSymbol.drawText(canvas, text, screenX[0], screenY[0], true);
					}
				}
			}
			
			canvas.restoreToCount(saveCount);

		}
	}

	/**
	 * Loads file from the project's map folder and returns true when the shapes were read; a
	 * missing or unreadable .dbf still returns true, leaving attributes null. An empty name closes
	 * the layer and returns false, and the name already loaded returns true without reading.
	 */
	public boolean load(String file) {
		String fileName = ProjectManager.getInstance().getMapPath() + "/" + file;
		if (file.length() == 0) {
			close();
			return false;
		}

		if (layerName.compareToIgnoreCase(file) == 0)
			return true;

		// Drops the last four characters to reach the shared base name, e.g. "roads.shp" gives
		// "roads", to which ".prj" and ".dbf" are appended.
		String shortName = fileName.substring(0, fileName.length() - 4);

		String prjFileName = shortName + ".prj";
		// Saved so a missing or invalid .shp puts the earlier projection back.
		CoordConverter previousProjection = projection;

		try
		{
			
			WktSpatialReference wktReference = new WktSpatialReference();
			// An unreadable .prj, or any exception while parsing it, falls back to a default
			// CoordConverter rather than failing the load.
			if (wktReference.importFromFile(prjFileName)) {
				applyProjection(wktReference);
			} else {
				projection = new CoordConverter();
			}
			
		} catch (Exception e) {
			projection = new CoordConverter();
		}
		
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			projection = previousProjection;
			return false;
		}
		ShapeFileReader reader = null;
		try {
			reader = new ShapeFileReader(fi);
		} catch (InvalidShapeFileException e) {
			closeQuietly(fi);
			projection = previousProjection;
			return false;
		} catch (IOException e) {
			closeQuietly(fi);
			projection = previousProjection;
			return false;
		}

		ShapeFileHeader header = reader.getHeader();
		minX = header.getBoxMinX();
		maxX = header.getBoxMaxX();
		minY = header.getBoxMinY();
		maxY = header.getBoxMaxY();

		// 开始装载图形
		AbstractShape shape;
		// Cleared before reading so the first record's type chooses the layer mode; records of
		// other types are then added to that same layer.
		shapes = null;
		try {
			// shapeIndex counts every record, including types not handled below, so shape ids stay
			// equal to the record numbers in the .dbf that getAttribute reads.
			int shapeIndex = 0;
			while ((shape = reader.next()) != null) {

				switch (shape.getShapeType()) {
				case POINT: {
					if (null == shapes)
						shapes = new DrawLayer(0);
					PointShape s = (PointShape) shape;
					PointShape2 point = new PointShape2(shapeIndex);
					Vertex v = new Vertex();
					// X and Y are swapped here and for every other type, so a vertex's x is the
					// file's Y; only X and Y are kept, for Z types too.
					v.x = s.getY();
					v.y = s.getX();
					point.addVertex(v);
					shapes.addShape(point);
				}
					break;

				case POINT_Z: {
					if (null == shapes)
						shapes = new DrawLayer(0);
					PointZShape s = (PointZShape) shape;
					PointShape2 point = new PointShape2(shapeIndex);
					Vertex v = new Vertex();
					v.x = s.getY();
					v.y = s.getX();
					point.addVertex(v);
					shapes.addShape(point);
				}
					break;

				case POLYLINE: {
					if (null == shapes)
						shapes = new DrawLayer(1);
					PolylineShape s = (PolylineShape) shape;
					// Each part becomes its own DrawLine carrying the same record id, so all parts
					// of a record share one attribute row.
					for (int i = 0; i < s.getNumberOfParts(); i++) {
						PointData[] points = s.getPointsOfPart(i);
						DrawLine line = new DrawLine(shapeIndex);
						for (int j = 0; j < points.length; j++) {
							PointData p = points[j];
							Vertex v = new Vertex();
							v.x = p.getY();
							v.y = p.getX();
							line.addVertex(v);
						}
						shapes.addShape(line);
					}
				}
					break;

				case POLYLINE_Z: {
					if (null == shapes)
						shapes = new DrawLayer(1);
					PolylineZShape s = (PolylineZShape) shape;
					for (int i = 0; i < s.getNumberOfParts(); i++) {
						PointData[] points = s.getPointsOfPart(i);
						DrawLine line = new DrawLine(shapeIndex);
						for (int j = 0; j < points.length; j++) {
							PointData p = points[j];
							Vertex v = new Vertex();
							v.x = p.getY();
							v.y = p.getX();
							line.addVertex(v);
						}
						shapes.addShape(line);
					}
				}
					break;

				case POLYGON: {
					if (null == shapes)
						shapes = new DrawLayer(2);
					DrawPolygon recordPolygon = new DrawPolygon(shapeIndex);
					PolygonShape s = (PolygonShape) shape;
					// subPolygonIndex maps each part to the position of the sub-polygon it was
					// given; lastSubPolygon is the highest position handed out so far.
					int[] subPolygonIndex = new int[s.getNumberOfParts()];
					int lastSubPolygon = 0;
					Log.i("Show", "" + s.getNumberOfParts());
					
					GeometryFactory geometryFactory = new GeometryFactory();
					Polygon[] subPolygonGeometry = new Polygon[s.getNumberOfParts()];

					for (int i = 0; i < s.getNumberOfParts(); i++) {
						PointData[] points = s.getPointsOfPart(i);
						Coordinate[] coords = new Coordinate[points.length];

						for (int j = 0; j < points.length; j++) {
							PointData p = points[j];
							coords[j] = new Coordinate(p.getY(), p.getX());
						}

						// A JTS ring needs at least four points; a shorter part ends the part
						// loop, so later parts of the record are skipped and every earlier part
						// has a geometry for the containment checks.
						if (coords.length < 4)
							break;

						subPolygonGeometry[i] = geometryFactory.createPolygon(coords);
						//
						// Build, test and add poly
						//
						DrawPolygon poly;
						if (i > 0) {

							// Check containment against the earlier sub-polygons
							boolean intersect = false;
							// A part that contains, or lies inside, an earlier part is handed to
							// that earlier sub-polygon instead of becoming a sub-polygon of its
							// own. Only non-nested parts add their vertices to recordPolygon's outline.
							subPolygonIndex[i] = ++lastSubPolygon;
							// Example: parts A, B inside A, and C apart from both. A gets position
							// 0; B tentatively gets 1, A contains B, so B takes 0 and
							// lastSubPolygon returns to 0; C gets 1 and becomes a new sub-polygon.
							// The result is {0, 0, 1}.
							for (int j = 0; j < i; j++) {
								if (subPolygonGeometry[j].contains(subPolygonGeometry[i])
										|| subPolygonGeometry[i].contains(subPolygonGeometry[j])) {

									for (Coordinate coord : coords) {
										Vertex vertex = new Vertex();
										vertex.x = coord.x;
										vertex.y = coord.y;
										recordPolygon.getSubPolygon(subPolygonIndex[j]).updateVertex(i - 1, vertex);
									}
									subPolygonIndex[i] = subPolygonIndex[j];
									// Undoes the tentative position taken above, since no new
									// sub-polygon is created for this part.
									lastSubPolygon--;

									intersect = true;
									break;
								}
							}

							if (!intersect) {
								poly = new DrawPolygon(i);
								for (Coordinate coord : coords) {
									Vertex vertex = new Vertex();
									vertex.x = coord.x;
									vertex.y = coord.y;
									recordPolygon.addVertex(vertex);
									poly.addVertex(vertex);
								}
								recordPolygon.addSubPolygon(poly);
							}

						} else {

							poly = new DrawPolygon(i);
							for (Coordinate coord : coords) {
								Vertex vertex = new Vertex();
								vertex.x = coord.x;
								vertex.y = coord.y;
								recordPolygon.addVertex(vertex);
								poly.addVertex(vertex);
							}
							recordPolygon.addSubPolygon(poly);

						}

					}
					recordPolygon.setSelected(true);
					shapes.addShape(recordPolygon);
				}
					break;

				// Same steps as the POLYGON case, for records that carry Z values; Z is not read.
				case POLYGON_Z: {
					if (null == shapes)
						shapes = new DrawLayer(2);
					DrawPolygon recordPolygon = new DrawPolygon(shapeIndex);
					PolygonZShape s = (PolygonZShape) shape;
					int[] subPolygonIndex = new int[s.getNumberOfParts()];
					int lastSubPolygon = 0;
					Log.i("Show", "" + s.getNumberOfParts());
					
					GeometryFactory geometryFactory = new GeometryFactory();
					Polygon[] subPolygonGeometry = new Polygon[s.getNumberOfParts()];

					for (int i = 0; i < s.getNumberOfParts(); i++) {
						PointData[] points = s.getPointsOfPart(i);
						Coordinate[] coords = new Coordinate[points.length];

						for (int j = 0; j < points.length; j++) {
							PointData p = points[j];
							coords[j] = new Coordinate(p.getY(), p.getX());
						}

						if (coords.length < 4)
							break;

						subPolygonGeometry[i] = geometryFactory.createPolygon(coords);
						//
						// Build, test and add poly
						//
						DrawPolygon poly;
						if (i > 0) {

							// Check containment against the earlier sub-polygons
							boolean intersect = false;
							subPolygonIndex[i] = ++lastSubPolygon;
							for (int j = 0; j < i; j++) {
								if (subPolygonGeometry[j].contains(subPolygonGeometry[i])
										|| subPolygonGeometry[i].contains(subPolygonGeometry[j])) {

									for (Coordinate coord : coords) {
										Vertex vertex = new Vertex();
										vertex.x = coord.x;
										vertex.y = coord.y;
										recordPolygon.getSubPolygon(subPolygonIndex[j]).updateVertex(i - 1, vertex);
									}
									subPolygonIndex[i] = subPolygonIndex[j];
									lastSubPolygon--;

									intersect = true;
									break;
								}
							}

							if (!intersect) {
								poly = new DrawPolygon(i);
								for (Coordinate coord : coords) {
									Vertex vertex = new Vertex();
									vertex.x = coord.x;
									vertex.y = coord.y;
									recordPolygon.addVertex(vertex);
									poly.addVertex(vertex);
								}
								recordPolygon.addSubPolygon(poly);
							}

						} else {

							poly = new DrawPolygon(i);
							for (Coordinate coord : coords) {
								Vertex vertex = new Vertex();
								vertex.x = coord.x;
								vertex.y = coord.y;
								recordPolygon.addVertex(vertex);
								poly.addVertex(vertex);
							}
							recordPolygon.addSubPolygon(poly);

						}

					}
					recordPolygon.setSelected(true);
					shapes.addShape(recordPolygon);
				}
					break;
				}

				++shapeIndex;
			}

		} catch (IOException e) {
			// A read error mid-file returns false; shapes already holds the records read so far
			// and layerName is not updated.
			closeQuietly(fi);
			return false;
		} catch (InvalidShapeFileException e) {
			closeQuietly(fi);
			return false;
		}

		try {
			fi.close();
		} catch (IOException e) {
		}

		// Recorded only after all records are read, so a failed read is retried on the next load
		// of the same name.
		layerName = file;

		if (null != attributes) {
			attributes.close();
		}
		// The previous table is closed before a new one is loaded from the .dbf; if loading fails
		// attributes is null, so labels are empty and queryArea returns null.
		attributes = new com.garnovex.southshapelib.ShapeFile();
		if (!attributes.load(shortName + ".dbf")) {
			attributes = null;
		}

		return true;
	}

	/**
	 * Fills the layer's extent in project coordinates and returns false when nothing is loaded.
	 * When reprojection is needed both header corners go through convertToProject; otherwise the
	 * file axes are only swapped.
	 */
	public boolean getBounds(double[] minX, double[] maxX, double[] minY, double[] maxY) {
		if (null == shapes)
			return false;

		// The shapefile's Y axis is the layer's x axis
		double[] worldRect = new double[4];
		worldRect[0] = ShapefileLayer.this.minY;
		worldRect[1] = ShapefileLayer.this.minX;
		worldRect[2] = ShapefileLayer.this.maxY;
		worldRect[3] = ShapefileLayer.this.maxX;
		// The min corner, already in layer axis order, is the sample point for the reprojection
		// test.
		if (needsReproject(worldRect[0], worldRect[1])) {
			worldRect = convertToProject(worldRect);
			minX[0] = worldRect[0];
			maxX[0] = worldRect[2];
			minY[0] = worldRect[1];
			maxY[0] = worldRect[3];

		} else {
			minX[0] = ShapefileLayer.this.minY;
			maxX[0] = ShapefileLayer.this.maxY;
			minY[0] = ShapefileLayer.this.minX;
			maxY[0] = ShapefileLayer.this.maxX;
		}

		return true;
	}

	/**
	 * Inverse of convertToLayer: each interleaved layer pair goes to geodetic through the layer
	 * converter, or is taken as longitude and latitude when the type is PT_NULL, then into the
	 * project grid. A new array is returned; with no layer converter the input itself is returned.
	 */
	public double[] convertToProject(double[] array) {
		if (projection == null)
			return array;

		double[] projPointBuffer = new double[array.length];

		double[] latPoint = new double[1], longPoint = new double[1], hPoint = new double[1];
		double[] xPoint = new double[1], yPoint = new double[1];

		for (int i = 0; i + 1 < array.length; i += 2) {

			if (projection.getProjectType() != ProjectType.PT_NULL) {
				projection.gridToGeodetic(array[i], array[i + 1], 0, longPoint, latPoint, hPoint);
			} else {
				longPoint[0] = array[i];
				latPoint[0] = array[i + 1];
			}

			ProjectManager.getInstance().getCoordTransform().geodeticToGrid(longPoint[0], latPoint[0], 0, xPoint, yPoint, hPoint);

			projPointBuffer[i] = xPoint[0];
			projPointBuffer[i + 1] = yPoint[0];
		}

		return projPointBuffer;
	}

	public String getLayerName() {
		return layerName;
	}

	/**
	 * Returns the layer mode, 0 for points, 1 for lines, 2 for polygons, or -1 before a load.
	 */
	public int getShapeType() {
		if (shapes != null) {
			return shapes.getMode();
		}

		return -1;
	}

	/**
	 * Creates a default converter on first call when none is set, so the result is never null; the
	 * new converter is kept and later seen by needsReproject.
	 */
	public CoordConverter getProjection() {
		if (projection == null)
			projection = new CoordConverter();
		return projection;
	}

	public com.garnovex.southshapelib.ShapeFile getAttributes() {
		return attributes;
	}

	public DrawLayer getShapes() {
		return shapes;
	}

}
