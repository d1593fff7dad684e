/*
 * Extends GDAL's SpatialReference with file I/O for WKT text: importFromFile reads a whole file
 * and passes it to ImportFromWkt, and exportToFile writes ExportToWkt output to a new file.
 */
package com.garnovex.draw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.gdal.osr.SpatialReference;

public class WktSpatialReference extends SpatialReference {
    public boolean importFromFile(String wktFile) {
        File f = new File(wktFile);
        if (!f.exists())
            return false;
        String wkt = "";
        // Reads in 1024-byte chunks, decoding each with the platform default charset; any read
        // error makes the import report false.
        try (InputStream instream = new FileInputStream(f)) {
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = instream.read(buffer)) != -1) {
                wkt = wkt + new String(buffer, 0, count);
            }
            instream.close();
        } catch (Exception e) {
            return false;
        }
        this.ImportFromWkt(wkt);
        return true;
    }

    public boolean exportToFile(String wktFile) {
        File f = new File(wktFile);
        // Refuses to overwrite an existing file and returns false instead.
        if (f.exists()) {
            return false;
        }
        String wkt = this.ExportToWkt();

        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(wkt.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
