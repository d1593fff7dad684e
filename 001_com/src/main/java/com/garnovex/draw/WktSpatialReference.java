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
        String myTextLine = "";
        try (InputStream instream = new FileInputStream(f)) {
            byte[] totalArray = new byte[1024];
            int count = 0;
            while ((count = instream.read(totalArray)) != -1) {
                myTextLine = myTextLine + new String(totalArray, 0, count);
            }
            instream.close();
        } catch (Exception e) {
            return false;
        }
        this.ImportFromWkt(myTextLine);
        return true;
    }

    public boolean exportToFile(String wktFile) {
        File f = new File(wktFile);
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
