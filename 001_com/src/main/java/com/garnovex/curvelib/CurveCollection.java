/*
 * Keeps an ordered list of stake points, each with a checked flag, plus the index of the point
 * being staked. It reads and writes them as a text file, finds the point nearest a position, and
 * fills a stakeout result from a position to a chosen point. Points go in and out as copies, so
 * callers never hold the stored objects.
 */
package com.garnovex.curvelib;

import java.util.ArrayList;
import java.util.List;

/**
 * Point stake file (.skp). Text, UTF-8: the line "GVX-SKP,currentIndex", then one line a point,
 * "north,east,height,checked,name" (checked 0 or 1; the name is the rest of the line).
 */
public class CurveCollection {
    static final String HEADER = "GVX-SKP";

    private final ArrayList<CurvePoint> points = new ArrayList<CurvePoint>();
    /**
     * Parallel to points, so index i of both lists refers to the same point; add, remove, clear
     * and load change both lists, and save reads checked.get(i) for every point.
     */
    private final ArrayList<Boolean> checked = new ArrayList<Boolean>();
    private int currentIndex = 0;

    public int getCount() {
        return points.size();
    }

    public void addPoint(CurvePoint point) {
        // Stores a copy, so later changes to the caller's object do not reach the list.
        CurvePoint p = new CurvePoint();
        p.set(point);
        points.add(p);
        checked.add(false);
    }

    public boolean getPoint(int index, CurvePoint point) {
        if (index < 0 || index >= points.size())
            return false;
        // Copies into the caller's object rather than handing out the stored one.
        point.set(points.get(index));
        return true;
    }

    public boolean setPoint(int index, CurvePoint point) {
        if (index < 0 || index >= points.size())
            return false;
        points.get(index).set(point);
        return true;
    }

    public boolean removePoint(int index) {
        if (index < 0 || index >= points.size())
            return false;
        points.remove(index);
        checked.remove(index);
        return true;
    }

    /** Keeps the first count points; a larger count changes nothing. */
    public void setCount(int count) {
        // Math.max makes a negative count empty the list; with 5 points and count 3, indexes 4
        // then 3 are removed.
        while (points.size() > Math.max(count, 0))
            removePoint(points.size() - 1);
    }

    public void clear() {
        points.clear();
        checked.clear();
        // Only clear and load reset currentIndex; removePoint and setCount leave it unchanged.
        currentIndex = 0;
    }

    public void setChecked(int index, boolean value) {
        if (index >= 0 && index < checked.size())
            checked.set(index, value);
    }

    /** The point being staked; saved with the file, so after a load it is where the last session stopped. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Not range-checked, so any int is kept and written by save.
        currentIndex = index;
    }

    /** Index of the point nearest to (north, east), or -1 when there is none. */
    public int findNearest(double north, double east) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double d = Math.hypot(points.get(i).north - north, points.get(i).east - east);
            // Strict less-than keeps the first of equally near points; an empty list leaves best
            // at -1.
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** Distance, dN, dE, azimuth and dH from the position to the point at index. */
    public eFileError locate(int index, double north, double east, double height, StakeoutResult result) {
        if (index < 0 || index >= points.size())
            return eFileError.SCD_INDEX_ERROR;
        CurvePoint p = points.get(index);
        result.index = index;
        result.name = p.name;
        result.toTarget(north, east, p.north, p.east);
        result.designHeight = p.height;
        // dh is design minus measured height: a point at 12.0 with the position at 11.5 gives
        // +0.5.
        result.dh = p.height - height;
        return eFileError.SCD_SUCCEED;
    }

    public eFileError load(String path) {
        List<String> lines = Geo.read(path, HEADER);
        if (lines == null)
            return eFileError.SCD_FORMAT_ERROR;
        ArrayList<CurvePoint> read = new ArrayList<CurvePoint>();
        ArrayList<Boolean> flags = new ArrayList<Boolean>();
        int index;
        try {
            // A missing or non-numeric second header field throws and is caught below as a format
            // error.
            index = Integer.parseInt(lines.get(0).split(",")[1].trim());
            for (String line : lines.subList(1, lines.size())) {
                if (line.trim().isEmpty())
                    continue;
                // A limit of 5 keeps commas inside the name: "1,2,3,0,Pier, east" gives the name
                // "Pier, east".
                String[] f = line.split(",", 5);
                CurvePoint p = new CurvePoint();
                p.north = Double.parseDouble(f[0]);
                p.east = Double.parseDouble(f[1]);
                p.height = Double.parseDouble(f[2]);
                // Any value but exactly "1" reads as unchecked.
                flags.add("1".equals(f[3]));
                p.name = f[4];
                read.add(p);
            }
        } catch (RuntimeException e) {
            // The stored points are untouched here, since parsing went into local lists.
            return eFileError.SCD_FORMAT_ERROR;
        }
        // The swap happens only after every line has parsed, so a failed load never leaves a
        // partial list.
        points.clear();
        points.addAll(read);
        checked.clear();
        checked.addAll(flags);
        currentIndex = index;
        return eFileError.SCD_SUCCEED;
    }

    public eFileError save(String path) {
        ArrayList<String> lines = new ArrayList<String>();
        lines.add(HEADER + "," + getCurrentIndex());
        for (int i = 0; i < points.size(); i++) {
            CurvePoint p = points.get(i);
            lines.add(p.north + "," + p.east + "," + p.height + "," + (checked.get(i) ? 1 : 0) + "," + p.name);
        }
        return Geo.write(path, lines) ? eFileError.SCD_SUCCEED : eFileError.SCD_FILE_ERROR;
    }
}
