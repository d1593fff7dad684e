/*
 * Loads a DWG drawing's entities through the native TeighaDWGJni bridge and paints them onto an
 * Android Canvas through the MapViewport transforms, while tracking the extent of the drawn
 * points. openFile must succeed before drawEntities has anything to paint. It calls init and open,
 * and loadDocument then calls read, close and finit, so drawing itself makes no native calls.
 * drawEntities passes each vertex it draws to updateBounds, and getBounds reports the result.
 * Bounds are left untouched during the first completed draw pass and are gathered on later ones.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garnovex.control.MapViewport;
import com.garnovex.liboda.OdaDataBean;
import com.garnovex.liboda.OdaDataBean.OdColor;
import com.garnovex.liboda.OdaDataBean.OdGePoint3d;
import com.garnovex.liboda.TeighaDWGJni;
import com.garnovex.project.ProjectManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DwgLayer {

		/**
		 * Entity list returned by TeighaDWGJni.read(). It is null until a file has loaded;
		 * clearEntities empties it but keeps it.
		 */
		private List<OdaDataBean> entities;

		/**
		 * Stays true until drawEntities reaches the end of its entity loop, and while true
		 * updateBounds ignores every point. A pass that returns early because rendering stopped
		 * leaves it true.
		 */
		private boolean collectingBounds = true;
        /**
         * Marks that the next accepted point should seed all four bounds instead of widening them;
         * openFile sets it back to true.
         */
        boolean firstPoint = true;
		/**
		 * Single-element holders for the extent in DWG coordinates; they read 0 after openFile
		 * until the first accepted point.
		 */
		private double minY[] = new double[1];
		private double maxY[] = new double[1];
		private double minX[] = new double[1];
		private double maxX[] = new double[1];

		/**
		 * Widens the extent to include pt. Example: after seeding with (x=5, y=2), a point (x=1,
		 * y=7) sets minX to 1 and maxY to 7. One else-if per axis is enough because, once seeded,
		 * min never exceeds max.
		 */
		private void updateBounds(OdGePoint3d pt) {

			// 首次绘制期间不更新边界
			if(collectingBounds){
				return;
			}
			if (firstPoint) {
				// 初始化边界
				minY[0] = maxY[0] = pt.y;
				minX[0] = maxX[0] = pt.x;
				firstPoint = false;
			} else {
				// 更新边界
				if (pt.y < minY[0])
					minY[0] = pt.y;
				else if (pt.y > maxY[0])
					maxY[0] = pt.y;

				if (pt.x < minX[0])
					minX[0] = pt.x;
				else if (pt.x > maxX[0])
					maxX[0] = pt.x;
			}
		}

		/**
		 * Title of the loaded file, which openFile compares ignoring case to skip a reload; it is
		 * empty when nothing is loaded.
		 */
		private String currentFile = "";

		/**
		 * Reads every entity from the document opened by openFile, then calls close and finit,
		 * which pair with the init call made in openFile.
		 */
		private void loadDocument() {
 			entities =TeighaDWGJni.read();
			TeighaDWGJni.close();
			TeighaDWGJni.finit();
		}

		/**
		 * Emptying currentFile makes the next openFile reload even the same title. The bounds and
		 * firstPoint are left as they were.
		 */
		public void clearEntities() {

			currentFile = "";
			if (entities != null) {
				entities.clear();
			}
		}

		/**
		 * 绘制所有实体
		 *
		 * @param canvas Canvas对象
		 */
		public void drawEntities(Canvas canvas) {

			if(entities==null) return;
			// One-element out-parameters reused by every worldToScreenPoint call in this pass.
			float[] screen_x = new float[1];
			float[] screen_y = new float[1];

			// 创建Paint对象并设置样式
			Paint paint = new Paint();

			// 遍历所有实体
			for (OdaDataBean entity : entities) {
				List<OdGePoint3d> points = entity.getPoints();

				// 设置线条颜色
				OdColor color = entity.getColor();
				paint.setColor(Color.rgb(color.r, color.g, color.b));
				// Each entity starts with its own color, a 20 px stroke and the stroke style; the
				// cases below then set their own widths.
				paint.setStrokeWidth(20);
				paint.setStyle(Paint.Style.STROKE);

				// 根据实体类型绘制不同的图形
				switch (entity.getEntityType()) {
					case OdDbPoint:
						paint.setStrokeWidth(20);
						if (points.size() > 0) {
							OdGePoint3d point = points.get(0);
							// World coordinates are passed y first and x second, the same pair
							// order the vertex arrays below use.
							MapViewport.getInstance().worldToScreenPoint(point.y, point.x, screen_x, screen_y);
							canvas.drawPoint(screen_x[0], screen_y[0], paint);
							if(!collectingBounds){
								updateBounds(point);
							}
						}
						break;

					case OdDbLine:
						paint.setStrokeWidth(8);
						// When LayerManager.renderInProgress is false the whole pass stops here,
						// so later entities are not drawn and collectingBounds keeps its value.
						if(!LayerManager.renderInProgress)
							return;
						if (points.size() < 2) {
							continue;
						}
						// Vertices are packed as (y, x) pairs for MapViewport.worldToScreen.
						double[] lineData = new double[points.size() * 2];
						for (int i = 0; i < points.size(); i++) {
							OdGePoint3d point = points.get(i);
							lineData[i * 2] = point.y;
							lineData[i * 2 + 1] = point.x;
							updateBounds(point);

						}
						float[] screenLineData = MapViewport.getInstance().worldToScreen(lineData);
						// Two vertices give exactly one segment, which drawLines takes as is.
						if (screenLineData.length == 4) 	{
							canvas.drawLines(screenLineData,paint);
						}else{
							// drawLines treats every four floats as a separate segment, so n
							// vertices (2n floats) become n-1 segments in 4n-4 floats, with each
							// inner vertex written twice. Example with 3 vertices p0, p1, p2:
							// slots 0 to 3 hold p0 and p1, and the loop at i=2 copies p1 and p2
							// into slots 4 to 7.
							float[] screenLineDatax = new float[(screenLineData.length * 2 - 4)];
							for (int i = 0; i < 4; i++) {
								screenLineDatax[i] = screenLineData[i];
							}

							for (int i = 2; i < screenLineData.length - 3; i = i + 2) {
									screenLineDatax[2 * i ] = screenLineData[i];
									screenLineDatax[2 * i + 1] = screenLineData[i + 1];
									screenLineDatax[2 * i + 2] = screenLineData[i + 2];
									screenLineDatax[2 * i + 3] = screenLineData[i + 3];
							}
							canvas.drawLines(screenLineDatax,paint);
						}
						break;

					case OdDbCircle:
						paint.setStrokeWidth(8);
						// A zero or negative radius is skipped. The radius is scaled with
						// toPixels, and only the centre widens the bounds.
						if (points.size() > 0 && entity.getRadius() > 0) {
							OdGePoint3d point = points.get(0);
							MapViewport.getInstance().worldToScreenPoint(point.y, point.x, screen_x, screen_y);
							canvas.drawCircle(screen_x[0], screen_y[0],MapViewport.getInstance().toPixels(entity.getRadius()),paint );
							updateBounds(point);
						}
						break;

					case OdDbPolyline:
					case OdDb2dPolyline:
					case OdDb3dPolyline:
						paint.setStrokeWidth(8);
						boolean closed = entity.isClosed();

						if (points.size() < 2) {
							continue;
						}
						// For a closed shape the first vertex is appended to the point list, so
						// the packed data ends where it began and the closing segment is drawn.
						if (closed) {
							points.add(points.get(0));
						}

						if(!LayerManager.renderInProgress)
							return;
						double[] polylineData = new double[points.size() * 2];
						for (int i = 0; i < points.size(); i++) {
							OdGePoint3d point = points.get(i);
							polylineData[i * 2] = point.y;
							polylineData[i * 2 + 1] = point.x;
							updateBounds(point);
						}
						float[] screenpolylineData = MapViewport.getInstance().worldToScreen(polylineData);
						if (screenpolylineData.length == 4) 	{
							canvas.drawLines(screenpolylineData,paint);
						}else{
							// Same segment expansion as for lines: n vertices become n-1 separate
							// segments.
							float[] screenpolylineDatax = new float[(screenpolylineData.length * 2 - 4)];
							for (int i = 0; i < 4; i++) {
								screenpolylineDatax[i] = screenpolylineData[i];
							}

							for (int i = 2; i < screenpolylineData.length - 3; i = i + 2) {
								screenpolylineDatax[2 * i ] = screenpolylineData[i];
								screenpolylineDatax[2 * i + 1] = screenpolylineData[i + 1];
								screenpolylineDatax[2 * i + 2] = screenpolylineData[i + 2];
								screenpolylineDatax[2 * i + 3] = screenpolylineData[i + 3];
							}
							canvas.drawLines(screenpolylineDatax,paint);
						}
						break;


					case OdDbSpline:
						paint.setStrokeWidth(8);
						if(!LayerManager.renderInProgress)
							return;

						// A spline needs at least three points here, and its points are joined by
						// straight segments.
						if (points.size() <= 2) {
							continue;
						}
						double[] splineData = new double[points.size() * 2];
						for (int i = 0; i < points.size(); i++) {
							OdGePoint3d point = points.get(i);
							splineData[i * 2] = point.y;
							splineData[i * 2 + 1] = point.x;
							updateBounds(point);
						}
						float[] screenSplineData = MapViewport.getInstance().worldToScreen(splineData);
						if (screenSplineData.length == 4) 	{
							canvas.drawLines(screenSplineData,paint);
						}else{
						float[] screenSplineDatax = new float[(screenSplineData.length * 2 - 4)];
						for (int i = 0; i < 4; i++) {
							screenSplineDatax[i] = screenSplineData[i];
						}

						for (int i = 2; i < screenSplineData.length - 3; i = i + 2) {
							screenSplineDatax[2 * i ] = screenSplineData[i];
							screenSplineDatax[2 * i + 1] = screenSplineData[i + 1];
							screenSplineDatax[2 * i + 2] = screenSplineData[i + 2];
							screenSplineDatax[2 * i + 3] = screenSplineData[i + 3];
						}
						canvas.drawLines(screenSplineDatax,paint);
						}
						break;

					case OdDbText:
					case OdDbMText:
						paint.setStrokeWidth(4);
						if(!LayerManager.renderInProgress)
							return;
						if (points.size() > 0) {
							MapViewport.getInstance().worldToScreenPoint(points.get(0).y, points.get(0).x, screen_x, screen_y);
							// Text size is 12 world units converted to pixels, so labels scale
							// with zoom.
							paint.setTextSize(MapViewport.getInstance().toPixels(12.0));
							String text = entity.getText().replace("\\A1;","");

							// Each {...} group is replaced by the part after its last semicolon,
							// or by nothing if that part contains a backslash or slash. Example:
							// {\C1;Red} becomes Red, and {\H2.5x;} becomes empty.
							String regEx = "\\{([^}]*)\\}";
							Pattern pattern = Pattern.compile(regEx);
							// The matcher scans the text as it was before the loop, so the
							// replacements do not disturb the search. replace substitutes every
							// identical group at once.
							Matcher matcher = pattern.matcher(text);
							while(matcher.find()) {
								// 获取{}匹配的内容
								String matchedText = matcher.group().substring(1,matcher.group().length()-1);
								String[] parts=matchedText.split(";");
								String lastPart=parts[parts.length-1];
								if(lastPart.contains("\\") || lastPart.contains("/")) {
									lastPart="";
								}
								text = text.replace("{" + matchedText + "}", lastPart);
							}
							canvas.drawText(text, screen_x[0], screen_y[0], paint);
						}
						break;

					default:
						break;
				}
			}
		// Only a pass that reaches the end of the loop gets here, which turns on bounds collection
		// for the passes that follow.
		collectingBounds=false;
		}
		/**
		 * Returns false for an empty title (after clearing entities) or when the native open
		 * fails. Returns true without reloading when the same title is already loaded, ignoring
		 * case. The path is the project's map folder joined with the title.
		 */
		public boolean openFile(String fileTitle){
			String filePath  = ProjectManager.getInstance().getMapPath()+"/"+fileTitle;
			if(fileTitle.isEmpty()){
				clearEntities();
				return false;
			}
			if(currentFile.compareToIgnoreCase(fileTitle)==0){
				return true;
			}
			 // init must come before open. A failed open is paired with finit here, a successful
			 // one with finit inside loadDocument.
			 TeighaDWGJni.init();
			 if (TeighaDWGJni.open(filePath)) {
				 loadDocument();
				 currentFile = fileTitle;
				 // Bounds restart for the new file, and the first accepted point will seed them.
				 // collectingBounds is not touched, so once any pass has completed, the next draw
				 // collects at once.
				 firstPoint = true;
				 minY[0] = maxY[0] = minX[0] = maxX[0] = 0;
			     return true;
			 } else {
				 TeighaDWGJni.finit();
				 return false;
			 }
		}
		/**
		 * Copies the extent into the caller's one-element arrays and always returns true. The
		 * values are zeros until a point has been accepted since openFile.
		 */
		public boolean getBounds(double yMin[],double yMax[],double xMin[],double xMax[]){
			yMin[0]= minY[0];
			yMax[0]= maxY[0];
			xMin[0]= minX[0];
			xMax[0]= maxX[0];
			return true;
		}

		public String getFileName() {
			return currentFile ;
		}
	}
