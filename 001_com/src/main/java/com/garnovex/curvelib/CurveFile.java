package com.garnovex.curvelib;

import java.util.ArrayList;
import java.util.List;

/**
 * Line stake file (.skl). Text, UTF-8: the line "GVX-SKL,currentIndex", then one line a stake
 * line, "startMileage,startNorth,startEast,endNorth,endEast,staked,name" (staked 0 or 1; the name
 * is the rest of the line).
 */
public class CurveFile {
    static final String HEADER = "GVX-SKL";

    private final ArrayList<CurvePoint2> lines = new ArrayList<CurvePoint2>();
    private int currentIndex = 0;
    private double mileageInterval = 0.0;

    public int getCount() {
        return lines.size();
    }

    public void addPoint(CurvePoint2 line) {
        CurvePoint2 l = new CurvePoint2();
        l.set(line);
        lines.add(l);
    }

    public boolean getPoint(int index, CurvePoint2 line) {
        if (index < 0 || index >= lines.size())
            return false;
        line.set(lines.get(index));
        return true;
    }

    public boolean setPoint(int index, CurvePoint2 line) {
        if (index < 0 || index >= lines.size())
            return false;
        lines.get(index).set(line);
        return true;
    }

    public boolean removePoint(int index) {
        if (index < 0 || index >= lines.size())
            return false;
        lines.remove(index);
        return true;
    }

    public void clear() {
        lines.clear();
        currentIndex = 0;
    }

    public void setStaked(int index, boolean staked) {
        if (index >= 0 && index < lines.size())
            lines.get(index).staked = staked;
    }

    /** The line being staked; saved with the file, so after a load it is where the last session stopped. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Spacing of the mileage points shown on the selected line; 0 shows none. */
    public double getMileageInterval() {
        return mileageInterval;
    }

    public void setMileageInterval(double interval) {
        mileageInterval = interval;
    }

    /** Index of the line whose segment is nearest to (north, east), or -1 when there is none. */
    public int findNearest(double north, double east) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < lines.size(); i++) {
            CurvePoint2 l = lines.get(i);
            double length = l.getLength();
            double s = length > 0 ? along(l, north, east) : 0;
            s = Math.max(0, Math.min(length, s));
            double d = Math.hypot(north - pointN(l, s), east - pointE(l, s));
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Mileage of the position along the line at index (from the line's start, its start mileage
     * not added), signed offset (right of the line positive) and the way to the foot point.
     */
    public eFileError locate(int index, double north, double east, double height, StakeoutResult result) {
        if (index < 0 || index >= lines.size() || lines.get(index).getLength() <= 0)
            return eFileError.SCD_INDEX_ERROR;
        CurvePoint2 l = lines.get(index);
        double s = along(l, north, east);
        double fn = pointN(l, s), fe = pointE(l, s);
        double a = Math.toRadians(l.getAzimuth());
        result.index = index;
        result.name = l.name;
        result.toTarget(north, east, fn, fe);
        result.mileage = s;
        result.offset = Math.cos(a) * (east - fe) - Math.sin(a) * (north - fn);
        result.dh = 0;
        return eFileError.SCD_SUCCEED;
    }

    /** Points every interval metres from the start of the line at index, labelled with their mileage. */
    public void getIntervalPoints(int index, double interval, LabeledPointVector points) {
        points.clear();
        if (index < 0 || index >= lines.size() || interval <= 0)
            return;
        CurvePoint2 l = lines.get(index);
        for (double s = 0; s <= l.getLength() + 1e-9; s += interval)
            points.add(new LabeledPoint(pointN(l, s), pointE(l, s), Geo.mileageLabel(l.startMileage + s)));
    }

    private static double along(CurvePoint2 l, double north, double east) {
        double a = Math.toRadians(l.getAzimuth());
        return (north - l.startNorth) * Math.cos(a) + (east - l.startEast) * Math.sin(a);
    }

    private static double pointN(CurvePoint2 l, double s) {
        return l.startNorth + s * Math.cos(Math.toRadians(l.getAzimuth()));
    }

    private static double pointE(CurvePoint2 l, double s) {
        return l.startEast + s * Math.sin(Math.toRadians(l.getAzimuth()));
    }

    public eFileError load(String path) {
        List<String> text = Geo.read(path, HEADER);
        if (text == null)
            return eFileError.SCD_FORMAT_ERROR;
        ArrayList<CurvePoint2> read = new ArrayList<CurvePoint2>();
        int index;
        try {
            index = Integer.parseInt(text.get(0).split(",")[1].trim());
            for (String line : text.subList(1, text.size())) {
                if (line.trim().isEmpty())
                    continue;
                String[] f = line.split(",", 7);
                CurvePoint2 l = new CurvePoint2();
                l.startMileage = Double.parseDouble(f[0]);
                l.startNorth = Double.parseDouble(f[1]);
                l.startEast = Double.parseDouble(f[2]);
                l.endNorth = Double.parseDouble(f[3]);
                l.endEast = Double.parseDouble(f[4]);
                l.staked = "1".equals(f[5]);
                l.name = f[6];
                read.add(l);
            }
        } catch (RuntimeException e) {
            return eFileError.SCD_FORMAT_ERROR;
        }
        lines.clear();
        lines.addAll(read);
        currentIndex = index;
        return eFileError.SCD_SUCCEED;
    }

    public eFileError save(String path) {
        ArrayList<String> text = new ArrayList<String>();
        text.add(HEADER + "," + getCurrentIndex());
        for (CurvePoint2 l : lines)
            text.add(l.startMileage + "," + l.startNorth + "," + l.startEast + "," + l.endNorth + ","
                    + l.endEast + "," + (l.staked ? 1 : 0) + "," + l.name);
        return Geo.write(path, text) ? eFileError.SCD_SUCCEED : eFileError.SCD_FILE_ERROR;
    }
}
