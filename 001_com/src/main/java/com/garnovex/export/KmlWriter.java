/*
 * Streams a KML document through a WriterFile by joining fixed XML fragments. Callers must call
 * begin to create the file and write the header, then writeFeature any number of times, then
 * finish to write the closing tags and close the file. writeFeature picks a placemark layout from
 * the feature type: separate points, a polyline, a polygon or a single camera-icon point. Lines
 * and areas also get a folder of per-vertex placemarks. Every private writer returns true
 * unconditionally, and all text passes through write, which encodes it and hands the bytes to the
 * shared WriterFile.
 */
package com.garnovex.export;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class KmlWriter {

    /**
     * One coordinate in degrees and metres, plus optional per-vertex label text; name and
     * description start as null.
     */
    public static class Vertex {
        public double latitude = 0.0;
        public double longitude = 0.0;
        public double altitude = 0.0;
        public String name;
        public String description;
    }

    /**
     * type selects the layout in writeFeature: 0 points, 1 polyline, 2 area, 3 single camera
     * point, and any other value writes nothing. color is a 24-bit value printed after an ff alpha
     * prefix.
     */
    public static class Feature2 {
        public String name = "";
        public ArrayList<Vertex> points;
        public int type = 0;
        public int color;
        public String description = "";
    }

    /**
     * When true, polylines always get a node folder; when false, only polylines with more than two
     * points do.
     */
    private boolean pointPlacemarks = false;

    /**
     * The single output file shared by every write; it is created in begin and closed in finish.
     */
    com.garnovex.southcxxlib.utility.WriterFile writer = null;

    public KmlWriter() {
        writer = new com.garnovex.southcxxlib.utility.WriterFile();
    }

    /**
     * Writes the XML declaration, opens <kml> and <Document>, and defines the khStyle shared style
     * that point placemarks refer to through styleUrl. addStyles chooses a label scale of 0.7 so
     * node names show, or 0.0 so they are hidden. The <Document> opened here is closed only by
     * writeDocumentFooter.
     */
    private Boolean writeHeader(String documentName, Boolean addStyles) {
        write(String.format("%s%s%s%s%s%s%s",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n",
                "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n",
                "<Document>\r\n",
                "\t<name>",
                TextUtils.htmlEncode(documentName),
                "</name>\r\n",
                "\t<open>1</open>\r\n"));

        write(String.format("%s%s%s%s%s%s%s%s%s",
                "\t<Style id=\"khStyle\">\r\n",
                "\t<IconStyle>\r\n",
                "\t<scale>0.6</scale>\r\n",
                "\t<Icon><href>http://maps.google.com/mapfiles/kml/shapes/donut.png</href></Icon>\r\n",
                "\t</IconStyle>\r\n",
                "\t<LabelStyle>\r\n",
                addStyles ?
                        "\t<scale>0.7</scale>\r\n" :
                        "\t<scale>0.0</scale>\r\n",
                "\t</LabelStyle>\r\n",
                "\t</Style>\r\n"));

        return true;
    }

    private void write(String string) {
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // header's declared encoding.
        byte[] bytes = string.getBytes();
        if (bytes != null && bytes.length > 0) {
            writer.writeBytes(bytes, bytes.length);
        }
    }

    /**
     * KML orders coordinates as longitude, latitude, altitude. Locale.ENGLISH keeps '.' as the
     * decimal separator, so the commas between values stay unambiguous.
     */
    private boolean writeCoordinate(double longitude, double latitude, double altitude) {
        write(String.format(Locale.ENGLISH, "\t%.10f,%.10f,%.4f\r\n",
                longitude, latitude, altitude));
        return true;
    }

    /**
     * Opens a point geometry, so the caller must follow with writeCoordinate and then
     * writePointEnd. %06x pads the color to six hex digits, so 0x50 yields
     * <color>ff000050</color>; a value above 0xFFFFFF prints more digits.
     */
    private boolean writePointStart(int color) {
        write(String.format("%s%s%s%s%06x%s%s%s%s%s",
                "\t<styleUrl>#khStyle</styleUrl>\r\n",
                "\t<Style>\r\n",
                "\t<IconStyle>\r\n",
                "\t<color>ff",color, "</color>\r\n",
                "\t</IconStyle>\r\n",
                "\t</Style>\r\n",
                "\t<Point>\r\n",
                "\t<coordinates>\r\n"));
        return true;
    }

    private boolean writeLineStyle(int color, int width) {
        write(String.format("%s%s%s%06x%s%s%d%s%s%s",
                "\t<Style>\r\n",
                "\t<LineStyle>\r\n",
                "\t<color>ff", color,
                "</color>\r\n",
                "\t<width>", width,
                "</width>\r\n",
                "\t</LineStyle>\r\n",
                "\t</Style>\r\n"));
        return true;
    }

    private boolean writeDocumentFooter() {
        write(String.format("</Document>\r\n"
                + "</kml>\r\n"));
        return true;
    }

    /**
     * color fills the polygon and lineColor outlines it at width 2. A fill color of 0 adds
     * <fill>0</fill>, leaving only the outline; writeFeature always passes 0 here.
     */
    private boolean writePolyStyle(int color, int lineColor) {
        String style = String.format("%s%s%s%06x%s%s",
                "\t<Style>\r\n",
                "\t<PolyStyle>\r\n",
                "\t<color>ff", color,
                "</color>\r\n",
                "\t<colorMode>random</colorMode>\r\n");


        if (color == 0) {
            style = String.format("%s%s", style, "<fill>0</fill>\r\n");
        }

        write(String.format("%s%s%s%s%06x%s%s%s%s",
                style,
                "\t</PolyStyle>\r\n",
                "\t<LineStyle>\r\n",
                "\t<color>ff", lineColor,
                "</color>\r\n",
                "\t<width>2</width>\r\n",
                "\t</LineStyle>\r\n",
                "\t</Style>\r\n"));
        return true;
    }

    /**
     * Opens a folder that writeFolderEnd must close; writeFeature does this after the switch for
     * the cases that break out of it.
     */
    private boolean writeFolderStart(String name) {
        write(String.format("<Folder>\r\n\t<name>%s</name>\r\n",
                TextUtils.htmlEncode(name)));
        return true;
    }

    private boolean writeFolderEnd() {
        write("</Folder>\r\n");
        return true;
    }

    /**
     * String.valueOf turns a null name into the text null instead of throwing.
     */
    private boolean writeName(String name) {
        write(String.format("\t<name>%s</name>\r\n",
                TextUtils.htmlEncode(String.valueOf(name))));
        return true;
    }

    private boolean writePlacemarkStart() {
        write(String.format("\t<Placemark>\r\n"));
        return true;
    }

    /**
     * An empty description produces no element. A null description would throw here, so vertex
     * descriptions are checked with TextUtils.isEmpty before this is called; Feature2.description
     * defaults to an empty string.
     */
    private boolean writeDescription(String description) {
        if (description.isEmpty()) return true;
        write(String.format("\t<description>%s</description>\r\n", TextUtils.htmlEncode(description)));
        return true;
    }

    private boolean writePlacemarkEnd() {
        write(String.format("\t</Placemark>\r\n"));
        return true;
    }

    /**
     * Like writePointStart, this ends with <Point><coordinates> left open, so the caller must
     * write one coordinate and then call writePointEnd. The icon comes from href, and labels are
     * hidden by scale 0.0.
     */
    private boolean writeIconHref(String href) {
        write(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s",
                "\t<Style>\t<IconStyle>\r\n",
                "\t<scale>0.6</scale>\r\n",
                "\t<color>fff0ff0f</color>\r\n",
                "\t<Icon><href>", href, "</href></Icon>\r\n",
                "\t</IconStyle>",
                "\t<LabelStyle>\r\n",
                "\t<scale>0.0</scale>\r\n",
                "\t</LabelStyle>\r\n",
                "\t</Style>\r\n",
                "\t<Point>\r\n",
                "\t<coordinates>\r\n"));
        return true;
    }

    private boolean writeLineStart() {
        write(String.format("%s%s%s%s",
                "\t<LineString>\r\n",
                "\t<tessellate>0</tessellate>\r\n",
                "\t<altitudeMode>clampedToGround</altitudeMode>\r\n",
                "\t<coordinates>\r\n"));
        return true;
    }

    private boolean writeLineEnd() {
        write(String.format("\t</coordinates>\r\n"
                + "\t</LineString>\r\n"));
        return true;
    }


    private boolean writePolygonStart() {
        write(String.format("%s%s%s%s%s",
                "\t<Polygon>\r\n",
                "\t<tessellate>1</tessellate>\r\n",
                "\t<outerBoundaryIs>\r\n",
                "\t<LinearRing>\r\n",
                "\t<coordinates>\r\n"));
        return true;
    }

    private boolean writePolygonEnd() {
        write(String.format("\t</coordinates>\r\n"
                + "\t</LinearRing>\r\n"
                + "\t</outerBoundaryIs>\r\n"
                + "\t</Polygon>\r\n"));
        return true;
    }

    private boolean writePointEnd() {
        write(String.format("\t</coordinates>\r\n"
                + "\t</Point>\r\n"));
        return true;
    }

    /**
     * Closes <Document> and <kml> and releases the file; call it once, after the last
     * writeFeature. Folders have already been closed by writeFeature.
     */
    public void finish() {
        writeDocumentFooter();
        writer.closeFile();
    }

    /**
     * A null feature writes nothing. Every case except 3 reads feature.points without a null
     * check, so points must be set. Cases that open a node folder leave the switch with break so
     * writeFolderEnd runs; every other path returns first, which keeps folder tags balanced.
     */
    public void writeFeature(Feature2 feature) {
        if (feature == null)
            return;

        switch (feature.type) {
            // Type 0 writes one independent placemark per vertex, each with the feature's name,
            // description and color; no folder is opened.
            case 0: { // Points
                for (int i = 0; i < feature.points.size(); i++) {
                    Vertex p = feature.points.get(i);
                    writePlacemarkStart();
                    writeName(feature.name);
                    writeDescription(feature.description);
                    writePointStart(feature.color);
                    writeCoordinate(p.longitude, p.latitude, p.altitude);
                    writePointEnd();
                    writePlacemarkEnd();
                }
            }
            return;

            case 1: { // lines/polylines
                writePlacemarkStart();
                writeName(feature.name);
                writeDescription(feature.description);
                // The line width is fixed at 2; the caller cannot choose it.
                writeLineStyle(feature.color, 2);
                writeLineStart();
                for (int i = 0; i < feature.points.size(); i++) {
                    Vertex p = feature.points.get(i);
                    writeCoordinate(p.longitude, p.latitude, p.altitude);
                }
                writeLineEnd();
                writePlacemarkEnd();

                // Both branches write the same node folder and differ only in when it is written.
                // For example, with pointPlacemarks false, a two-point line gets no folder and a
                // three-point line gets one.
                if (this.pointPlacemarks == true) {
                    // The folder name is the feature name with a fixed suffix appended.
                    writeFolderStart(feature.name + "节点");
                    for (int i = 0; i < feature.points.size(); i++) {
                        Vertex p = feature.points.get(i);
                        writePlacemarkStart();
                        // A vertex without a name is labelled by its 1-based position, so an
                        // unnamed first vertex becomes 1.
                        writeName(TextUtils.isEmpty(p.name) == true ? String.format("%d", (i + 1)) : p.name);
                        if (TextUtils.isEmpty(p.description) != true)
                            writeDescription(p.description);
                        writePointStart(feature.color);
                        writeCoordinate(p.longitude, p.latitude, p.altitude);
                        writePointEnd();
                        writePlacemarkEnd();
                    }
                } else if (feature.points.size() > 2) {
                    writeFolderStart(feature.name + "节点");
                    for (int i = 0; i < feature.points.size(); i++) {
                        Vertex p = feature.points.get(i);
                        writePlacemarkStart();
                        writeName(TextUtils.isEmpty(p.name) == true ? String.format("%d", (i + 1)) : p.name);
                        if (TextUtils.isEmpty(p.description) != true)
                            writeDescription(p.description);
                        writePointStart(feature.color);
                        writeCoordinate(p.longitude, p.latitude, p.altitude);
                        writePointEnd();
                        writePlacemarkEnd();
                    }
                } else {
                    // no node folder was opened, so there is nothing to close
                    return;
                }
            }
            break;

            case 2: { // areas
                writePlacemarkStart();
                writeName(feature.name);
                writeDescription(feature.description);
                // Areas are drawn as outlines only: fill color 0 suppresses the fill, and
                // feature.color becomes the outline color.
                writePolyStyle(0, feature.color);
                writePolygonStart();
                for (int i = 0; i < feature.points.size(); i++) {
                    Vertex p = feature.points.get(i);
                    writeCoordinate(p.longitude, p.latitude, p.altitude);
                }
                // close the ring by repeating the first vertex
                if (feature.points.size() > 2) {
                    Vertex p = feature.points.get(0);
                    writeCoordinate(p.longitude, p.latitude, p.altitude);
                }
                writePolygonEnd();
                writePlacemarkEnd();

                // Areas always get a node folder, even with no points. Node placemarks here use
                // position numbers only and ignore vertex names and descriptions.
                writeFolderStart(feature.name + "节点");
                for (int i = 0; i < feature.points.size(); i++) {
                    Vertex p = feature.points.get(i);
                    writePlacemarkStart();
                    writeName(String.format("%d", i + 1));
                    writePointStart(feature.color);
                    writeCoordinate(p.longitude, p.latitude, p.altitude);
                    writePointEnd();
                    writePlacemarkEnd();
                }
            }
            break;

            case 3: { // single point with camera icon
                // Only the first vertex is used, and an empty list writes nothing. The camera icon
                // replaces the khStyle point styling.
                if (feature.points.size() < 1)
                    return;

                Vertex p = feature.points.get(0);
                writePlacemarkStart();
                writeName(feature.name);
                writeDescription(feature.description);
                writeIconHref("http://maps.google.com/mapfiles/kml/shapes/camera.png");
                writeCoordinate(p.longitude, p.latitude, p.altitude);
                writePointEnd();
                writePlacemarkEnd();
            }
            return;

            default:
                return;
        }

        writeFolderEnd();
    }

    public void setPointPlacemarks(boolean pointPlacemarks) {
        this.pointPlacemarks = pointPlacemarks;
    }

    /**
     * Returns false for an empty path without creating a file; otherwise it returns true after
     * writing the header.
     */
    public boolean begin(String fullFileName, boolean addStyles) {
        if (fullFileName.isEmpty()) return false;

        writer.createFile(fullFileName);
        // The document name is the last path segment without its extension, so
        // /sdcard/out/roads.kml gives roads. A last segment without a '.' leaves the name empty.
        String[] pathSegments = fullFileName.split("/");//默认为linux格式
        String documentName = "";

        for (int i = 0; i < pathSegments.length; i++) {
            if (pathSegments[i].isEmpty()) continue;

            if (i == (pathSegments.length - 1)) {
                // lastIndexOf strips only the final extension, so a.b.kml gives a.b.
                int pos = pathSegments[i].lastIndexOf('.');
                if (pos > -1 && pos < pathSegments[i].length())
                    documentName = pathSegments[i].substring(0, pos);
            }
        }

        writeHeader(documentName, addStyles);

        return true;
    }

}
