/*
 * Builds a tile schema from the conf.xml in a cache folder, and its extent from cdi.xml or,
 * failing that, from the level 0 tiles on disk. The constructor parses conf.xml for one Resolution
 * per LODInfo element, the tile size, the origin and the axis direction, then calls GetExtent.
 * Only if that returns false does it scan the L00 folder and take the union of the extents that
 * the inherited GetTileInfo gives for each tile file found. The static helpers turn "R" and "C"
 * folder and file names back into row and column numbers.
 */
package com.peldeno.brutile.arcgis;

import com.peldeno.brutile.AxisDirection;
import com.peldeno.brutile.Extent;
import com.peldeno.brutile.Resolution;
import com.peldeno.brutile.TileInfo;
import com.peldeno.brutile.TileSchema;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ArcGISTileSchema extends TileSchema {
	String file_conf = "C:\\arcgisserver\\arcgiscache\\GZMap\\Layers\\conf.xml";
	String file_cdi = "C:\\arcgisserver\\arcgiscache\\GZMap\\Layers\\cdi.xml";

	/**
	 * Skips the leading letter and parses the next eight characters as hex, e.g. "C0000000a.png"
	 * gives 10; the extension past them is ignored.
	 */
	static int ColumnToHex(String hx) {
		return Integer.parseInt(hx.substring(1, 9), 16);
	}

	static int RowToHex(String hx) {
		return Integer.parseInt(hx.substring(1, 9), 16);
	}

	/**
	 * The two XML files are looked up directly beneath cacheRoot, which replaces the default
	 * paths.
	 */
	public ArcGISTileSchema(String cacheRoot) {
		file_conf = cacheRoot + "/conf.xml";
		file_cdi = cacheRoot + "/cdi.xml";

		if (new File(file_conf).exists() == false) {
			// Without conf.xml none of the settings below are applied: no resolutions, size,
			// origin, name or extent.
			return;
		}

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The parser is set to refuse DOCTYPE declarations and not expand entity references; a
		// failure to set the feature is only printed.
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = null;
		try {
			doc = db.parse(new File(file_conf));
		} catch (SAXException e) {

			// Unlike cdi.xml, an unreadable conf.xml stops construction, because every setting
			// below depends on it.
			throw new IllegalStateException("Cannot read " + file_conf, e);
		} catch (IOException e) {

			throw new IllegalStateException("Cannot read " + file_conf, e);
		}
		{
			NodeList lods = doc.getElementsByTagName("LODInfo");
			// Resolutions are added in document order; the text of the LevelID and Resolution
			// child elements becomes Id and UnitsPerPixel.
			for (int i = 0; i < lods.getLength(); i++) {
				Resolution r = new Resolution();
				Element lod = (Element) lods.item(i);
				NodeList nodes = lod.getChildNodes();
				for (int n = 0; n < nodes.getLength(); n++) {
					Node nd = nodes.item(n);
					// Whitespace text between child elements is skipped here.
					if (nd.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element e = (Element) nd;
					if ("LevelID".equals(e.getNodeName())) {
						r.Id = e.getFirstChild().getNodeValue();
					} else if ("Resolution".equals(e.getNodeName())) {
						r.UnitsPerPixel = Double.parseDouble(e
								.getFirstChild().getNodeValue());
					}
				}
				this.getResolutions().add(r);
			}
		}
		// tile size and origin
		this.setHeight(256);
		// These 256 values are overwritten by TileRows and TileCols below.
		this.setWidth(256);
		Extent extent = new Extent(-180.0, -90.0, 180.0, 90.0);
		{
			double originX = Double.parseDouble(doc
					.getElementsByTagName("XOrigin").item(0).getFirstChild()
					.getNodeValue());
			double originY = Double.parseDouble(doc
					.getElementsByTagName("YOrigin").item(0).getFirstChild()
					.getNodeValue());
			int tileCols = Integer.parseInt(doc
					.getElementsByTagName("TileCols").item(0).getFirstChild()
					.getNodeValue());
			int tileRows = Integer.parseInt(doc
					.getElementsByTagName("TileRows").item(0).getFirstChild()
					.getNodeValue());
			setHeight(tileRows);
			setWidth(tileCols);
			setAxisDirection(AxisDirection.InvertedY);
			{
				// conf.xml must contain a TileOrigin element; its X and Y children override the
				// XOrigin and YOrigin values read above.
				Element elTileOrigin = (Element) doc
						.getElementsByTagName("TileOrigin").item(0);
				NodeList nodes = elTileOrigin.getChildNodes();
				for (int n = 0; n < nodes.getLength(); n++) {
					Node nd = nodes.item(n);
					if (nd.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element e = (Element) nd;
					if ("X".equals(e.getNodeName())) {
						originX = Double.parseDouble(e.getFirstChild()
								.getNodeValue());
					} else if ("Y".equals(e.getNodeName())) {
						originY = Double.parseDouble(e.getFirstChild()
								.getNodeValue());
					}
				}
			}

			this.setOriginX(originX);
			this.setOriginY(originY);

		}
		this.Name = "ArcGISTileCache";

		this.Srs = "UnKnown";
		// The extent from cdi.xml is preferred; false means the file is missing, cannot be parsed
		// or has no root element.
		if (GetExtent(file_cdi) == false) {
			// no cdi.xml: compute the extent from the tiles of level 0
			File file_layerRoot = new File(cacheRoot + "/_alllayers/" + "L00");

			// The bounds start inverted so the first tile's extent replaces them through min and
			// max; if no tile is found they are set unchanged.
			double left = Double.MAX_VALUE;
			double right = -Double.MAX_VALUE;
			double top = -Double.MAX_VALUE;
			double bottom = Double.MAX_VALUE;
			File[] rows = file_layerRoot.listFiles();
			// A missing L00 folder makes listFiles return null, which is treated as an empty
			// folder.
			if (rows == null) {
				rows = new File[0];
			}
			for (File file_row : rows) {
				// Plain files among the row folders are skipped.
				if (file_row.isFile()) {
					continue;
				}
				// Row folder names are parsed back to numbers, e.g. "R0000001f" gives row 31.
				int r = RowToHex(file_row.getName());
				File[] pics = file_row.listFiles();

				for (File file_col : pics) {
					// Only files whose path ends in the schema's format are taken as tiles.
					if (file_col.getAbsolutePath().endsWith(this.getFormat()) == false) {
						continue;
					}

					int int_col = ColumnToHex(file_col.getName());
					// Each tile's extent comes from the inherited GetTileInfo at level 0; the loop
					// keeps the smallest minimums and the largest maximums.
					TileInfo ti = GetTileInfo(int_col, r, 0);
					left = Math.min(left, ti.Extent.MinX);
					bottom = Math.min(bottom, ti.Extent.MinY);
					right = Math.max(right, ti.Extent.MaxX);
					top = Math.max(top, ti.Extent.MaxY);
				}
			}

			this.setExtent(new Extent(left, bottom, right, top));
		}

	}

	/**
	 * Reads the first XMin, YMin, XMax and YMax elements under the root, each of which must be
	 * present, and sets them as the extent. It returns false and leaves the extent unchanged if
	 * the file is missing or cannot be parsed.
	 */
	private boolean GetExtent(String xmlFilePath) {
		File file = new File(xmlFilePath);
		if (file.exists() == false) {
			return false;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = null;
		try {
			doc = db.parse(file);
		} catch (SAXException e) {

			e.printStackTrace();
			return false;
		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}

		Element documentElement = doc.getDocumentElement();

		if (documentElement != null) {
			String strXMin = documentElement.getElementsByTagName("XMin")
					.item(0).getFirstChild().getNodeValue();
			String strYMin = documentElement.getElementsByTagName("YMin")
					.item(0).getFirstChild().getNodeValue();
			String strXMax = documentElement.getElementsByTagName("XMax")
					.item(0).getFirstChild().getNodeValue();
			String strYMax = documentElement.getElementsByTagName("YMax")
					.item(0).getFirstChild().getNodeValue();
			double XMin = Double.parseDouble(strXMin);
			double YMin = Double.parseDouble(strYMin);
			double XMax = Double.parseDouble(strXMax);
			double YMax = Double.parseDouble(strYMax);
			this.setExtent(new Extent(XMin, YMin, XMax, YMax));
			return true;
		} else {
			return false;
		}
	}
}
