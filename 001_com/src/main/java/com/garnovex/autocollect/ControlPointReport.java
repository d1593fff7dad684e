/*
 * Builds an HTML quality report, encoded as GB2312, for one control point measured many times. A
 * single shared instance comes from getInstance, which stores the Context and creates the two
 * lists. Callers then set the name, antenna height, tolerances and times, and add each raw record
 * with addPoint. selectAndAverage takes a list of records and filters it by height, northing and
 * easting. It averages what is left and stores the result in entries and meanPoint. exportReport
 * then writes six sections in a fixed order, and they read that shared state.
 */
package com.garnovex.autocollect;

import android.content.Context;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.utility.WriterFile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds state for one control point at a time. reset clears it between points, but the tolerances
 * and meanPoint carry over.
 */
public class ControlPointReport {
	/**
	 * Shown in the summary with two decimals and an "m" suffix.
	 */
	public void setAntennaHeight(double aHeight) {
		this.antennaHeight = aHeight;
	}
	
	/**
	 * Times are in milliseconds. The summary prints (endTime - startTime) / 1000 with integer
	 * division, so 1000 and 61500 give 60 seconds.
	 */
	public void setStartTime(long stime) {
		this.startTime = stime;
	}

	/**
	 * Ignored when the list was never created, which happens only on an instance built with the
	 * public constructor instead of getInstance.
	 */
	public void addPoint(PointRecord record) {
		if (this.points != null)
			this.points.add(record);
	}

	public void setPointName(String name) {
		this.pointName = name;
	}

	public String getPointName() {
		return this.pointName;
	}
	
	/**
	 * Uses the same units as the coordinates and defaults to 0.1. It is used both to filter
	 * entries in selectAndAverage and to colour deltas in the record table. reset does not touch
	 * it.
	 */
	public void setPlanarTolerance(double dPlanarTolerance) {
		this.planarTolerance = dPlanarTolerance;
	}

	/**
	 * Works like planarTolerance, but for height differences.
	 */
	public void setHeightTolerance(double dHeightTolerance) {
		this.heightTolerance = dHeightTolerance;
	}
	
	public void setEndTime(long etime) {
		this.endTime = etime;
	}

	/**
	 * Leaves the tolerances and meanPoint as they are. The lists must already exist, which
	 * getInstance ensures before its own call to reset.
	 */
	public void reset() {
		this.startTime = this.endTime = 0;

		this.pointName = "";
		this.antennaHeight = 0.0;
		this.points.clear();
		this.entries.clear();
	}

	/**
	 * Returns false when there are no recorded points, no selected entries, an empty point name,
	 * no projection, or a file that cannot be created. Otherwise it writes head, summary, NEH
	 * table, BLH table, record table and footer in that order. A section whose encoding returned
	 * null or nothing is skipped. Because entries is filled only by selectAndAverage, a successful
	 * export also means meanPoint has been computed.
	 */
	public boolean exportReport(String reportFile) {
		if (this.points.size() > 0 && this.entries.size() > 0 && !this.pointName.isEmpty()) {

			// Checked before createFile, so no file is left behind when the project has no
			// projection.
			if(ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL)
				return false;

			byte[] contents;
			WriterFile writerFile = new WriterFile();
			if (writerFile.createFile(reportFile)) {
				contents = buildHead();
				if (contents != null && contents.length > 0)
					writerFile.writeBytes(contents, contents.length);

				contents = buildSummary();
				if (contents != null && contents.length > 0)
					writerFile.writeBytes(contents, contents.length);

				contents = buildNorthEastHeightTable();
				if (contents != null && contents.length > 0)
					writerFile.writeBytes(contents, contents.length);

				contents = buildBlhTable();
				if (contents != null && contents.length > 0)
					writerFile.writeBytes(contents, contents.length);

				contents = buildRecordTable();
				if (contents != null && contents.length > 0)
					writerFile.writeBytes(contents, contents.length);

				contents = buildFooter();
				if (contents != null && contents.length > 0)
					writerFile.writeBytes(contents, contents.length);

				// The results of the individual writes are not checked, so true only means the
				// file was created and closed.
				writerFile.closeFile();

				return true;
			} else
				return false;
		}
		return false;
	}

	/**
	 * Creates the instance lazily. The Context from the first call is kept, and later arguments
	 * are ignored once the instance exists. The lists are allocated before reset because reset
	 * clears them.
	 */
	public static ControlPointReport getInstance(Context context) {
		if (instance == null) {
			instance = new ControlPointReport();
			instance.context = context;

			instance.points = new ArrayList<PointRecord>();
			instance.entries = new ArrayList<Entry>();

			instance.reset();
		}

		return instance;
	}

	/**
	 * Declares the same gb2312 charset that encodeGb2312 produces. It also defines the STYLE4
	 * (red) and STYLE5 (blue) classes, which later sections use for out-of-tolerance values and
	 * headings.
	 */
	private byte[] buildHead() {
		String content = "";
		content += "<HTML>\r\n";
		content += "<head>\r\n";
		content += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" />\r\n";
		content += String
				.format("<title>%s</title>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportTitle));
		content += "<style type=\"text/css\">\r\n";
		content += "<!--\r\n";
		content += ".STYLE4 {color: #FF0000}\r\n";
		content += ".STYLE5 {color: #225AD9}\r\n";
		content += "-->\r\n";
		content += "</style>\r\n";
		content += "</head>\r\n\r\n";

		return encodeGb2312(content);
	}
	
	/**
	 * Returns null only when the charset is unsupported, and exportReport then skips that section.
	 * Characters that GB2312 cannot represent are replaced by String.getBytes.
	 */
	private byte[] encodeGb2312(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		return bytes;
	}
	
	/**
	 * Opens the body and writes the title, a point-name row, the grade heading, the antenna height
	 * and the observation duration.
	 */
	private byte[] buildSummary() {
		String content = "";
		content += "<body>\r\n";
		content += String
				.format("<h2 align=\"center\" class=\"STYLE5\">%s(V2014)</h2>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportTitle));
		content += String
				.format("<tr><td>%s: </td><td><font face=arial><b>%s</b></font><td></tr>",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportPtName),
						this.pointName);

		// The grade is the integer percentage of records kept, which is never zero here because
		// exportReport requires points to be non-empty. For example, 3 entries out of 5 points
		// gives 300 / 5 = 60, shown as a red STYLE4 heading. Only a full 100 uses the blue "all"
		// text.
		int nGrade = this.entries.size() * 100 / this.points.size();
		if (nGrade == 100) {
			String strGrade = this.context
					.getResources().getString(
							R.string.ControlPointReportGradeAll);
			content += String.format("<h3 class=\"STYLE5\">%s</h3>\r\n", strGrade);
		} else {
			String strGrade = String.format(this.context
					.getResources().getString(
							R.string.ControlPointReportGrade), nGrade);
			// The doubled % produces a literal percent sign after the already formatted grade
			// text.
			content += String.format ("<h3 class=\"STYLE4\">%s%%</h3>\r\n", strGrade);
		}
		content += String
				.format("<p>%s: %.2fm</p>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.setting_item_collect_conditionantenna_high),
						this.antennaHeight);
		content += String
				.format("<p>%s: %ds</p>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportObservationTime),
						(int) (this.endTime - this.startTime) / 1000);

		return encodeGb2312(content);
	}
	
	/**
	 * Writes two header rows, then a row block in which the point name spans four rows. The first
	 * entry's row also carries the three mean-coordinate cells, each spanning four rows. Later
	 * entries fill only their own three cells. The rowspans assume four entries, even when fewer
	 * remain.
	 */
	private byte[] buildNorthEastHeightTable() {
		String content = "";

		content += String
				.format("<p>%s</p>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportTitleNEH));
		content += "<table width=\"934\" border=\"1\">\r\n";

		content += "<tr>\r\n";
		content += String
				.format("<th width=\"91\" rowspan=\"2\" scope=\"col\">%s</th>\r\n",
						this.context.getResources().getString(
								R.string.SurveyPointFieldName));
		content += String
				.format("<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.RoadDesignCurveNodeItemInfoSerial));
		content += String
				.format("<th colspan=\"3\" scope=\"col\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportObservationData));
		content += String
				.format("<th colspan=\"3\" scope=\"col\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportCoordAverage));
		content += "</tr>\r\n";

		content += "<tr>\r\n";
		content += String
				.format("<td height=\"19\">%s</td>\r\n",
						this.context.getResources().getString(
								R.string.ControlPointReportCoordNorth));
		content += String
				.format("<td>%s</td>\r\n",
						this.context.getResources().getString(
								R.string.ControlPointReportCoordEast));
		content += String
				.format("<td>%s</td>\r\n",
						this.context.getResources().getString(
								R.string.ControlPointReportCoordHigh));
		content += String
				.format("<td height=\"19\">%s</td>\r\n",
						this.context.getResources().getString(
								R.string.ControlPointReportCoordNorth));
		content += String
				.format("<td>%s</td>\r\n",
						this.context.getResources().getString(
								R.string.ControlPointReportCoordEast));
		content += String
				.format("<td>%s</td>\r\n",
						this.context.getResources().getString(
								R.string.ControlPointReportCoordHigh));
		content += "</tr>\r\n";

		content += "<tr>\r\n";
		content += String.format(
				"<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", this.pointName);

		// The cap of four matches selectAndAverage, which keeps only the four entries nearest the
		// mean when more than four survive filtering.
		for (int i = 0; i < this.entries.size() && i < 4; ++i) {
			Entry entry = this.entries.get(i);
			if (i == 0) {
				content += String.format(
						"<td height=\"19\" width=\"58\">%s</td>\r\n",
						entry.label);
				content += String.format(
						"<td width=\"106\">%.3f </td>\r\n",
						entry.point.getNorth());
				content += String.format(
						"<td width=\"106\">%.3f </td>\r\n",
						entry.point.getEast());
				content += String.format(
						"<td width=\"106\">%.3f </td>\r\n",
						entry.point.getHeight());

				content += String.format(
						"<td width=\"106\" rowspan=\"4\">%.3f</td>\r\n",
						this.meanPoint.getNorth());
				content += String.format(
						"<td width=\"106\" rowspan=\"4\">%.3f</td>\r\n",
						this.meanPoint.getEast());
				content += String.format(
						"<td width=\"106\" rowspan=\"4\">%.3f</td>\r\n",
						this.meanPoint.getHeight());
				content += "</tr>\r\n";
			} else {
				content += "<tr>\r\n";
				content += String.format("<td height=\"19\">%s</td>\r\n",
						entry.label);
				content += String.format(
						"<td>%.3f </td>\r\n",
						entry.point.getNorth());
				content += String.format(
						"<td>%.3f </td>\r\n",
						entry.point.getEast());
				content += String.format(
						"<td>%.3f </td>\r\n",
						entry.point.getHeight());
				content += "</tr>\r\n";
			}
		}

		content += "</table>\r\n";

		return encodeGb2312(content);
	}

	/**
	 * Has the same layout as the NEH table, but for latitude, longitude and altitude. The angles
	 * are formatted by GeoUtils.formatWithMode with the arguments 1 and 8, and altitude uses three
	 * decimals.
	 */
	private byte[] buildBlhTable() {
		String content = "";

		content += String
				.format("<p>%s</p>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportTitleBLH));

		content += "<table width=\"934\" border=\"1\">\r\n";

		content += "<tr>\r\n";
		content += String
				.format("<th width=\"91\" rowspan=\"2\" scope=\"col\">%s</th>\r\n",
						this.context.getResources().getString(
								R.string.SurveyPointFieldName));
		content += String
				.format("<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.RoadDesignCurveNodeItemInfoSerial));
		content += String
				.format("<th colspan=\"3\" scope=\"col\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportObservationData));
		content += String
				.format("<th colspan=\"3\" scope=\"col\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportCoordAverage));
		content += "</tr>\r\n";

		content += "<tr>\r\n";
		content += String
				.format("<td height=\"19\">%s</td>\r\n", this.context
						.getResources().getString(
								R.string.ControlPointReportCoordB));
		content += String.format("<td>%s</td>\r\n", this.context
				.getResources().getString(R.string.ControlPointReportCoordL));
		content += String.format("<td>%s</td>\r\n", this.context
				.getResources().getString(R.string.ControlPointReportCoordH));
		content += String
				.format("<td height=\"19\">%s</td>\r\n", this.context
						.getResources().getString(
								R.string.ControlPointReportCoordB));
		content += String.format("<td>%s</td>\r\n", this.context
				.getResources().getString(R.string.ControlPointReportCoordL));
		content += String.format("<td>%s</td>\r\n", this.context
				.getResources().getString(R.string.ControlPointReportCoordH));
		content += "</tr>\r\n";

		content += "<tr>\r\n";
		content += String.format(
				"<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", this.pointName);
		for (int i = 0; i < this.entries.size() && i < 4; ++i) {
			Entry entry = this.entries.get(i);
			if (i == 0) {
				content += String.format(
						"<td height=\"19\" width=\"58\">%s</td>\r\n",
						entry.label);
				content += String.format(
						"<td width=\"106\">%s </td>\r\n",
						GeoUtils.formatWithMode(entry.point.getLatitude(), 1, 8));
				content += String.format(
						"<td width=\"106\">%s </td>\r\n",
						GeoUtils.formatWithMode(entry.point.getLongitude(), 1, 8));
				content += String.format(
						"<td width=\"106\">%.3f </td>\r\n",
						entry.point.getAltitude());

				content += String
						.format("<td width=\"106\" rowspan=\"4\">%s</td>\r\n",
								GeoUtils.formatWithMode(
										this.meanPoint.getLatitude(), 1, 8));
				content += String
						.format("<td width=\"106\" rowspan=\"4\">%s</td>\r\n",
								GeoUtils.formatWithMode(
										this.meanPoint.getLongitude(), 1, 8));
				content += String.format(
						"<td width=\"106\" rowspan=\"4\">%.3f</td>\r\n",
						this.meanPoint.getAltitude());
				content += "</tr>\r\n";
			} else {
				content += "<tr>\r\n";
				content += String.format("<td height=\"19\">%s</td>\r\n",
						entry.label);
				content += String.format(
						"<td>%s </td>\r\n",
						GeoUtils.formatWithMode(entry.point.getLatitude(), 1, 8));
				content += String.format(
						"<td>%s </td>\r\n",
						GeoUtils.formatWithMode(entry.point.getLongitude(), 1, 8));
				content += String.format(
						"<td>%.3f </td>\r\n",
						entry.point.getAltitude());
				content += "</tr>\r\n";
			}
		}

		content += "</table>\r\n";

		return encodeGb2312(content);
	}

	/**
	 * Lists every record added with addPoint, not only the selected entries, as north, east and
	 * height deltas from meanPoint. It then writes a statistics table whose closing tag comes from
	 * buildFooter.
	 */
	private byte[] buildRecordTable() {
		String content = "";

		content += String
				.format("<p>%s</p>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportRecordData));
		content += "<table width=\"200\" border=\"1\">\r\n";

		double dMaxDE = 0.0;
		double dMaxDH = 0.0;
		double dPlannarError = 0.0;
		
		content += "<tr>\r\n";
		content += String
				.format("<th scope=\"col\">%s </th>\r\n", this.context
						.getResources().getString(
								R.string.RoadDesignCurveNodeItemInfoSerial));
		content += "<th scope=\"col\">\u0394x  </th>\r\n";
		content += "<th scope=\"col\">\u0394y  </th>\r\n";
		content += "<th scope=\"col\">\u0394h  </th>\r\n";
		content += "</tr>\r\n";

		for (int i = 0; i < this.points.size(); ++i) {
			PointRecord pt = this.points.get(i);

			// Example: a record at N 100.012 against a mean at N 100.000 gives dx 0.012. With
			// planarTolerance 0.01 that cell is wrapped in the red STYLE4 span.
			double dx = pt.getNorth() - this.meanPoint.getNorth();
			double dy = pt.getEast() - this.meanPoint.getEast();
			double dh = pt.getHeight() - this.meanPoint.getHeight();

			// Uses the horizontal distance of this record from the mean. Its square feeds the RMS
			// below, and its maximum becomes the largest planar error.
			double dPlanarDelta = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
			dPlannarError += Math.pow(dPlanarDelta, 2);
			dMaxDE = Math.max(dMaxDE, dPlanarDelta);
			// Keeps the signed height delta with the largest magnitude. After 0.02 and -0.03,
			// dMaxDH is -0.03 and is printed as -30.
			if (Math.abs(dMaxDH) < Math.abs(dh)) {
				dMaxDH = dh;
			}

			content += "<tr>\r\n";
			content += String.format("<td>%s</td>\r\n",
					String.format("%d", i + 1));

			if (Math.abs(dx) <= this.planarTolerance)
				content += String.format(
						"<td width=\"80\">%.3f</td>\r\n", dx);
			else
				content += String
						.format("<td width=\"80\"><span class=\"STYLE4\">%.3f</span></td>\r\n",
								dx);

			if (Math.abs(dy) <= this.planarTolerance)
				content += String.format(
						"<td width=\"80\">%.3f</td>\r\n", dy);
			else
				content += String
						.format("<td width=\"80\"><span class=\"STYLE4\">%.3f</span></td>\r\n",
								dy);

			if (Math.abs(dh) <= this.heightTolerance)
				content += String.format(
						"<td width=\"80\">%.3f</td>\r\n", dh);
			else
				content += String
						.format("<td width=\"80\"><span class=\"STYLE4\">%.3f</span></td>\r\n",
								dh);
			content += "</tr>\r\n";
		}

		content += "</table>\r\n";

		content += String
				.format("<p>%s</p>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportStatistics));
		content += "<table width=\"200\" border=\"1\">\r\n";

		content += "<tr>\r\n";
		content += String
				.format("<th scope=\"row\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportMidError));
		// Computes sqrt(sum of squared planar deltas / recorded points count), converts it to mm and
		// truncates it. For example, deltas of 0.003 and 0.004 with 2 points give sqrt(0.0000125)
		// = 0.00354 m, which is shown as 3.
		content += String.format("<td>%d</td>\r\n",
				(int) (Math.sqrt(dPlannarError / this.points.size()) * 1000));

		content += "<tr>\r\n";
		content += String
				.format("<th scope=\"row\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportErrorNE));
		// Converted to millimetres and truncated, so 0.0127 m prints as 12.
		content += String.format("<td>%d</td>\r\n",
				(int) (dMaxDE * 1000));


		content += "<tr>\r\n";
		content += String
				.format("<th scope=\"row\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(R.string.ControlPointReportErrorH));
		content += String.format("<td>%d</td>\r\n",
				(int) (dMaxDH * 1000));

		content += "<tr>\r\n";
		content += String
				.format("<th scope=\"row\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportRecordTotalNum));
		content += String.format("<td>%d</td>\r\n", this.points.size());
		content += "</tr>\r\n";

		content += "<tr>\r\n";
		content += String
				.format("<th scope=\"row\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportRecordEligibleNum));
		content += String.format("<td>%d</td>\r\n", this.entries.size());
		content += "</tr>\r\n";

		content += "<tr>\r\n";
		content += String
				.format("<th scope=\"row\">%s</th>\r\n",
						this.context
								.getResources()
								.getString(
										R.string.ControlPointReportRecordOverNum));
		// The count of records not among the selected entries, taken as a plain difference of the
		// two list sizes.
		content += String.format("<td>%d</td>\r\n", this.points.size()
				- this.entries.size());
		content += "</tr>\r\n";

		content += "<tr>\r\n";
		content += String.format("<th scope=\"row\">%s</th>\r\n", this.context
				.getResources().getString(R.string.ControlPointReportRecordGrade));
		// Uses the same integer percentage as the summary grade.
		content += String.format("<td>%d</td>\r\n", this.entries.size() * 100
				/ this.points.size());
		content += "</tr>\r\n";

		return encodeGb2312(content);
	}

	/**
	 * The first tag closes the statistics table that buildRecordTable opened, and then the body
	 * and document are closed.
	 */
	private byte[] buildFooter() {
		String content = "";

		content += "</table>\r\n";
		content += "<p>&nbsp; </p>\r\n";
		content += "</body>\r\n";
		content += "</html>\r\n";

		return encodeGb2312(content);
	}

	/**
	 * Copies the given records into labelled entries, then filters them in three passes: height,
	 * northing and easting. Each pass sorts the entries and then trims them around the middle one.
	 * The survivors are averaged. If more than four remain, only the four nearest the mean
	 * horizontally are kept and averaged again. The result is stored in meanPoint for the report
	 * and also returned. The list must not be empty, because the first spread check reads
	 * entries.get(size - 1).
	 */
	public PointRecord selectAndAverage(ArrayList<PointRecord> controlPointRecords) {
		this.entries.clear();
		for (int i = 0; i < controlPointRecords.size(); ++i) {
			Entry entry = new Entry();
			// Labels keep each record's original 1-based position, so the report can identify it
			// after the entries are reordered.
			entry.label = String.format("%d", i + 1);
			entry.point = controlPointRecords.get(i);
			this.entries.add(entry);
		}
		
		// without a projection the tolerances are scaled down
		if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
			this.planarTolerance /= 103000.0;
			this.heightTolerance /= 103000.0;
		}
		// sort entries by elevation
		for (int i = 1; i < this.entries.size(); ++i) {
			for (int j = 0; j < i; ++j) {
				if (this.entries.get(i).point.getHeight() < this.entries.get(j).point.getHeight()) {
					Entry temp = this.entries.get(i);
					this.entries.remove(i);
					this.entries.add(j, temp);

					break;
				}
			}
		}

		// check out points with bad precison by elevation tolerance
		if (this.entries.get(this.entries.size() - 1).point.getHeight()
				- this.entries.get(0).point.getHeight() > this.heightTolerance) {
			float midElevation = (float) this.entries.get(this.entries.size() / 2).point
					.getHeight();
			for (int i = this.entries.size() - 1; i >= 0; --i) {
				if (Math.abs(midElevation - this.entries.get(i).point.getHeight()) > this.heightTolerance / 2)
					this.entries.remove(i);
			}
		}

		// sort entries by northing
		for (int i = 1; i < this.entries.size(); ++i) {
			for (int j = 0; j < i; ++j) {
				if (this.entries.get(i).point.getNorth() < this.entries.get(j).point.getNorth()) {
					Entry temp = this.entries.get(i);
					this.entries.remove(i);
					this.entries.add(j, temp);

					break;
				}
			}
		}
		// check out points with bad precison by northing tolerance
		if (this.entries.get(this.entries.size() - 1).point.getNorth() - this.entries.get(0).point.getNorth() > this.planarTolerance) {
			double midNorthing =  this.entries.get(this.entries.size() / 2).point.getNorth();
			for (int i = this.entries.size() - 1; i >= 0; --i) {
				if (Math.abs(midNorthing - this.entries.get(i).point.getNorth()) > this.planarTolerance / 2)
					this.entries.remove(i);
			}
		}

		// sort entries by easting
		for (int i = 1; i < this.entries.size(); ++i) {
			for (int j = 0; j < i; ++j) {
				if (this.entries.get(i).point.getEast() < this.entries.get(j).point.getEast()) {
					Entry temp = this.entries.get(i);
					this.entries.remove(i);
					this.entries.add(j, temp);

					break;
				}
			}
		}
		// check out points with bad precison by easting tolerance
		if (this.entries.get(this.entries.size() - 1).point.getEast()
				- this.entries.get(0).point.getEast() > this.planarTolerance) {
			double midEasting =  this.entries.get(this.entries.size() / 2).point.getEast();
			for (int i = this.entries.size() - 1; i >= 0; --i) {
				if (Math.abs(midEasting - this.entries.get(i).point.getEast()) > this.planarTolerance / 2)
					this.entries.remove(i);
			}
		}

		// calculate mid point
		ArrayList<PointRecord> points = new ArrayList<PointRecord>();
		for (int i = 0; i < this.entries.size(); ++i)
			points.add(this.entries.get(i).point);
		this.meanPoint = GeoUtils.averagePoints(points);

		// The distances list is reordered in step with entries, so distances.get(i) always belongs
		// to entries.get(i) during the sort.
		if (this.entries.size() > 4) {
			// sort entries by distance to mid point
			ArrayList<Double> distances = new ArrayList<Double>();
			for (int i = 0; i < this.entries.size(); ++i) {
				double distance = Math.sqrt(Math.pow(this.meanPoint.getNorth()
						- this.entries.get(i).point.getNorth(), 2)
						+ Math.pow(this.meanPoint.getEast()
								- this.entries.get(i).point.getEast(), 2));

				distances.add(distance);
			}

			for (int i = 1; i < distances.size(); ++i) {
				for (int j = 0; j < i; ++j) {
					if (distances.get(i) < distances.get(j)) {
						Entry entry = this.entries.get(i);
						this.entries.remove(i);
						this.entries.add(j, entry);

						double distance = distances.get(i);
						distances.remove(i);
						distances.add(j, distance);
						break;
					}
				}
			}

			// choose the first four points and average again
			points.clear();
			// Keeps the four entries with the smallest horizontal distance to the first average,
			// with ties staying in their earlier order.
			for (int i = 0; i < 4; ++i) {
				points.add(this.entries.get(i).point);
			}

			this.meanPoint = GeoUtils.averagePoints(points);
			// The sample count is set only on this path. A mean of four or fewer survivors keeps
			// whatever count averagePoints gave it.
			this.meanPoint.setSampleCount((short)4);
		}

		return this.meanPoint;
	}

	/**
	 * Pairs a record with its display label. The class is an inner class, so each Entry is tied to
	 * a report instance.
	 */
	class Entry {
		public String label ;
		public PointRecord point;
		
		public Entry() {
			this.label = "";
			this.point = null;
		}
	}

	/**
	 * Shared by every getInstance call and created there on first use.
	 */
	static ControlPointReport instance;

	Context context;
	String pointName;
	double antennaHeight;
	/**
	 * Holds the raw records from addPoint. entries holds the filtered, labelled subset from
	 * selectAndAverage, and meanPoint holds its average.
	 */
	ArrayList<PointRecord> points;
	long startTime;
	long endTime;

	double planarTolerance;
	double heightTolerance;

	ArrayList<Entry> entries;
	PointRecord meanPoint;

	/**
	 * Leaves both lists null. Only getInstance allocates them, and reset and exportReport need
	 * them.
	 */
	public ControlPointReport() {
		this.context = null;

		this.pointName = "";
		this.antennaHeight = 0.0;
		this.points = null;
		this.startTime = this.endTime = 0;

		this.planarTolerance = 0.1;
		this.heightTolerance = 0.1;

		this.entries = null;
		this.meanPoint = null;
	}
	
};
