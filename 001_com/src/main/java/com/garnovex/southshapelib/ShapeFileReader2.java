package com.garnovex.southshapelib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a feature bounds file "<data file base><layer index>.einf", which the data store writes
 * beside its data file when it saves (e.g. "Data/road.svg", layer 0 gives "Data/road0.einf").
 *
 * Format: UTF-8 text, one line per feature of the layer, in record order, eight comma-separated
 * fields:
 *   id,recordIndex,color,style,minX,maxX,minY,maxY
 * id: the feature id; recordIndex: its record index in the layer; color: ARGB as a signed
 * decimal int; style: symbol/line style code; minX..maxY: the extent in world coordinates
 * (x north, y east), decimal numbers. Blank lines are skipped; a line with fewer fields, or a
 * field that is not a number, ends the reading (readRecord returns false).
 */
public class ShapeFileReader2 {

    private BufferedReader reader;

    public boolean open(String path) {
        close();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean readRecord(ShapeRecord record) {
        if (reader == null)
            return false;
        try {
            String line;
            do {
                line = reader.readLine();
                if (line == null)
                    return false;
            } while (line.trim().length() == 0);
            String[] f = line.split(",");
            if (f.length < 8)
                return false;
            record.setId(Integer.parseInt(f[0].trim()));
            record.setIndex(Integer.parseInt(f[1].trim()));
            record.setColor(Integer.parseInt(f[2].trim()));
            record.setStyle(Integer.parseInt(f[3].trim()));
            record.setMinX(Float.parseFloat(f[4].trim()));
            record.setMaxX(Float.parseFloat(f[5].trim()));
            record.setMinY(Float.parseFloat(f[6].trim()));
            record.setMaxY(Float.parseFloat(f[7].trim()));
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    public void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
            reader = null;
        }
    }
}
