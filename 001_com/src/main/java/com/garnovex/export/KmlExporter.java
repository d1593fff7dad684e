/*
 * Saves the detail lines supplied by the AsyncFileSaver base class as a KML file. Each line
 * becomes a polyline feature and each of its points a vertex, and KmlWriter is set to write
 * per-vertex placemarks. The writer is opened with begin, given one writeFeature call per line,
 * and closed with finish, in that order.
 */
package com.garnovex.export;

import com.garnovex.bean.DetailLine;
import com.garnovex.bean.DetailLinePoint;

import java.util.ArrayList;

public class KmlExporter extends AsyncFileSaver {
    @Override
    public String getExtension() {
        return ".kml";
    }

    @Override
    public void writeFile(String fullFileName) {
        KmlWriter writer = new KmlWriter();
        // With point placemarks on, every line gets a node folder, even one with two or fewer
        // points.
        writer.setPointPlacemarks(true);
        writer.begin(fullFileName, true);
        for (DetailLine line: getLines()) {
            KmlWriter.Feature2 feature = new KmlWriter.Feature2();
            feature.name = line.getLineName();
            feature.description = line.getLineCode();
            feature.type = 1;
            // Type 1 selects the polyline branch of KmlWriter.writeFeature; color 0x50 is written
            // as ff000050.
            feature.color = 0x50;

            ArrayList<KmlWriter.Vertex> vertices = new ArrayList<>();
            for (DetailLinePoint point: line.getPoints()) {
                KmlWriter.Vertex vertex = new KmlWriter.Vertex();
                vertex.latitude = point.getLatitude();
                vertex.longitude = point.getLongitude();
                vertex.altitude  = point.getAltitude();
                vertex.description = point.getPointCode();
                vertex.name = point.getPointName();
                vertices.add(vertex);
            }
            feature.points = vertices;
            writer.writeFeature(feature);
        }
        writer.finish();
    }
}
