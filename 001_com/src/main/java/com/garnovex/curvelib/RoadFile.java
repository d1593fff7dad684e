package com.garnovex.curvelib;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A road built element by element (calculate*: 0 = done, otherwise the input was unusable), its
 * stake points (road ends, key points of the elements, and points every stake interval of
 * chainage), and the stake target: the centre line at the position's own chainage (road mode) or
 * a fixed chainage (point mode), each shifted by the target offset. x is North, angles in decimal
 * degrees, a "right" curve turns clockwise.
 */
public class RoadFile extends CurveArcFile {
    static final int END_POINT = 0, KEY_POINT = 1, INTERVAL_POINT = 2;

    private ArrayList<CurvePoint> points = null;
    private ArrayList<Integer> kinds = null;
    private eStakeMode stakeMode = eStakeMode.SCD_STAKE_OUT_TYPE_ROAD;
    private double stakeMileage, stakeHeight, stakeOffset;

    @Override
    void changed() {
        points = null;
    }

    /** Chainage of the road's start. */
    public double getExcessIncrementValue() {
        return startMileage;
    }

    public void setExcessIncrementValue(double value) {
        startMileage = value;
        changed();
    }

    /** Chainage spacing of the interval stake points; 0 gives none. */
    public double getExcessIncrement() {
        return interval;
    }

    public void setExcessIncrement(double value) {
        interval = value;
        changed();
    }

    private int add(double n, double e, double az, double length, double k0, double k1) {
        if (!(length > 0) || Double.isInfinite(length))
            return 1;
        elements.add(new Element(n, e, az, length, k0, k1));
        changed();
        return 0;
    }

    public int calculateLineByTwoPoints(double startN, double startE, double endN, double endE) {
        return add(startN, startE, Geo.azimuth(startN, startE, endN, endE), Math.hypot(endN - startN, endE - startE), 0, 0);
    }

    public int calculateLineByAzimuth(double startN, double startE, double azimuth, double distance) {
        return add(startN, startE, azimuth, distance, 0, 0);
    }

    public int calculateCircularCurveByAzimuth(double startN, double startE, double azimuth, double arcLength,
                                               double radius, boolean right) {
        if (!(radius > 0))
            return 2;
        double k = (right ? 1 : -1) / radius;
        return add(startN, startE, azimuth, arcLength, k, k);
    }

    /**
     * The arc from the start to the end point, fixed by valueType: 0 arc length (value0), 1 central
     * angle in degrees (value0), 2 the same but the arc runs the long way round (360 less value0),
     * 3 radius (value0, the shorter arc), 4 circle centre (value0 North, value1 East).
     */
    public int calculateCircularCurveByTwoPoints(int valueType, double startN, double startE, double endN,
                                                 double endE, double value0, double value1, boolean right) {
        double chord = Math.hypot(endN - startN, endE - startE);
        double chordAz = Geo.azimuth(startN, startE, endN, endE);
        double angle;
        switch (valueType) {
            case 0:
                if (!(value0 > chord))
                    return 2;
                angle = centralAngle(chord / value0);
                break;
            case 1:
                angle = Math.toRadians(value0);
                break;
            case 2:
                angle = Math.toRadians(360.0 - value0);
                break;
            case 3:
                if (!(2 * value0 >= chord))
                    return 2;
                angle = 2 * Math.asin(chord / (2 * value0));
                break;
            case 4:
                return arcAroundCentre(value0, value1, startN, startE, endN, endE, right);
            default:
                return 3;
        }
        if (!(angle > 0 && angle < 2 * Math.PI) || chord <= 0)
            return 2;
        double radius = chord / (2 * Math.sin(angle / 2));
        double az = chordAz + (right ? -1 : 1) * Math.toDegrees(angle / 2);
        return calculateCircularCurveByAzimuth(startN, startE, az, radius * angle, radius, right);
    }

    /** The central angle whose chord is ratio times its arc: sin(a/2)/(a/2) = ratio, by bisection. */
    private static double centralAngle(double ratio) {
        double lo = 1e-12, hi = 2 * Math.PI;
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            if (Math.sin(mid / 2) / (mid / 2) > ratio)
                lo = mid;
            else
                hi = mid;
        }
        return (lo + hi) / 2;
    }

    private int arcAroundCentre(double cN, double cE, double startN, double startE, double endN, double endE,
                                boolean right) {
        double radius = Math.hypot(startN - cN, startE - cE);
        double a0 = Geo.azimuth(cN, cE, startN, startE), a1 = Geo.azimuth(cN, cE, endN, endE);
        double sweep = Geo.norm(right ? a1 - a0 : a0 - a1);
        if (!(radius > 0) || sweep == 0)
            return 2;
        return calculateCircularCurveByAzimuth(startN, startE, a0 + (right ? 90 : -90),
                radius * Math.toRadians(sweep), radius, right);
    }

    /** The arc from the first through the second to the third point. */
    public int calculateCircularCurveByThreePoints(double n1, double e1, double n2, double e2, double n3, double e3) {
        double cross = (n2 - n1) * (e3 - e2) - (e2 - e1) * (n3 - n2);
        double d = 2 * ((n1 - n3) * (e2 - e3) - (n2 - n3) * (e1 - e3));
        if (Math.abs(cross) < 1e-12 || d == 0)
            return 2;
        double s1 = n1 * n1 + e1 * e1, s2 = n2 * n2 + e2 * e2, s3 = n3 * n3 + e3 * e3;
        double cN = (s1 * (e2 - e3) + s2 * (e3 - e1) + s3 * (e1 - e2)) / d;
        double cE = (s1 * (n3 - n2) + s2 * (n1 - n3) + s3 * (n2 - n1)) / d;
        return arcAroundCentre(cN, cE, n1, e1, n3, e3, cross > 0);
    }

    /**
     * A transition (clothoid) from startRadius to endRadius over length; a radius of 0 or less
     * (the screen's -1) is straight.
     */
    public int calculateTransitionCurve(double startN, double startE, double azimuth, double startRadius,
                                        double endRadius, double length, boolean right) {
        double sign = right ? 1 : -1;
        return add(startN, startE, azimuth, length, startRadius > 0 ? sign / startRadius : 0,
                endRadius > 0 ? sign / endRadius : 0);
    }

    private void buildPoints() {
        if (points != null)
            return;
        points = new ArrayList<CurvePoint>();
        kinds = new ArrayList<Integer>();
        if (elements.isEmpty())
            return;
        ArrayList<Double> keys = new ArrayList<Double>();
        for (int i = 0; i < elements.size(); i++) {
            double m = elementStart(i);
            Element el = elements.get(i);
            addStakePoint(i == 0 ? "BP" : "KP" + i, m, i == 0 ? END_POINT : KEY_POINT, keys);
            if (el.k0 != 0 || el.k1 != 0)
                addStakePoint("MP" + (i + 1), m + el.length / 2, KEY_POINT, keys);
        }
        double end = endMileage();
        addStakePoint("EP", end, END_POINT, keys);
        if (interval > 0) {
            for (double m = Math.ceil(startMileage / interval) * interval; m < end; m += interval) {
                boolean taken = false;
                for (double k : keys)
                    taken |= Math.abs(k - m) < 1e-6;
                if (!taken)
                    addStakePoint(Geo.mileageLabel(m), m, INTERVAL_POINT, null);
            }
        }
        // chainage order; the sort is stable, so a key point stays before an interval point at the same chainage
        Integer[] order = new Integer[points.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        final ArrayList<CurvePoint> unsorted = points;
        Arrays.sort(order, (a, b) -> Double.compare(unsorted.get(a).mileage, unsorted.get(b).mileage));
        ArrayList<Integer> unsortedKinds = kinds;
        points = new ArrayList<CurvePoint>();
        kinds = new ArrayList<Integer>();
        for (int i : order) {
            points.add(unsorted.get(i));
            kinds.add(unsortedKinds.get(i));
        }
    }

    private void addStakePoint(String name, double mileage, int kind, ArrayList<Double> keys) {
        double[] p = pointAt(mileage, 0);
        CurvePoint cp = new CurvePoint();
        cp.name = name;
        cp.north = p[0];
        cp.east = p[1];
        cp.azimuth = p[2];
        cp.mileage = mileage;
        points.add(cp);
        kinds.add(kind);
        if (keys != null)
            keys.add(mileage);
    }

    public int getPointCount() {
        buildPoints();
        return points.size();
    }

    public boolean getPoint(int index, CurvePoint point) {
        buildPoints();
        if (index < 0 || index >= points.size())
            return false;
        point.set(points.get(index));
        return true;
    }

    /** Picks the stake points of the kinds asked for: road ends, element key points, interval points. */
    public void loadCurveData(CurveData data, boolean ends, boolean keyPoints, boolean intervalPoints) {
        buildPoints();
        data.indexes.clear();
        for (int i = 0; i < points.size(); i++)
            if (wanted(kinds.get(i), ends, keyPoints, intervalPoints))
                data.indexes.add(i);
    }

    /** All stake points; a point is labelled with its name when the flag for its kind is set. */
    public void getStakePoints(LabeledPointVector out, boolean endLabels, boolean keyLabels, boolean intervalLabels) {
        buildPoints();
        out.clear();
        for (int i = 0; i < points.size(); i++) {
            CurvePoint p = points.get(i);
            out.add(new LabeledPoint(p.north, p.east,
                    wanted(kinds.get(i), endLabels, keyLabels, intervalLabels) ? p.name : ""));
        }
    }

    private static boolean wanted(int kind, boolean ends, boolean keyPoints, boolean intervalPoints) {
        return kind == END_POINT ? ends : kind == KEY_POINT ? keyPoints : intervalPoints;
    }

    /** The centre line every spacing metres (at least 1/2000 of the road), if it meets the box. */
    public void getAlignmentPoints(BoundingBox box, double spacing, PointVector out) {
        out.clear();
        if (elements.isEmpty())
            return;
        double start = startMileage, end = endMileage();
        double step = Math.max(spacing, (end - start) / 2000);
        boolean inside = false;
        for (int i = 0; ; i++) {
            double m = Math.min(start + i * step, end);
            double[] p = pointAt(m, 0);
            out.add(new PlanePoint(p[0], p[1]));
            inside |= box.contains(p[0], p[1]);
            if (m >= end)
                break;
        }
        if (!inside)
            out.clear();
    }

    /** Sets the target: mode, chainage (point mode), design height and offset (right +). */
    public void setStakeTarget(eStakeMode mode, double mileage, double height, double offset) {
        stakeMode = mode;
        stakeMileage = mileage;
        stakeHeight = height;
        stakeOffset = offset;
    }

    public eStakeMode getStakeMode() {
        return stakeMode;
    }

    /** Chainage and offset of the position, and the way from it to the stake target. */
    public eFileError locate(double north, double east, double height, StakeoutResult result) {
        if (elements.isEmpty())
            return eFileError.SCD_INDEX_ERROR;
        double[] co = chainageOffset(north, east);
        double target = stakeMode == eStakeMode.SCD_STAKE_OUT_TYPE_ROAD ? co[0] : stakeMileage;
        double[] t = pointAt(target, stakeOffset);
        result.name = Geo.mileageLabel(target);
        result.mileage = co[0];
        result.offset = co[1];
        result.toTarget(north, east, t[0], t[1]);
        result.designHeight = stakeHeight;
        result.dh = stakeHeight - height;
        result.shortMileage = target - co[0];
        result.angle = Geo.norm(result.azimuth - pointAt(co[0], 0)[2]);
        return eFileError.SCD_SUCCEED;
    }
}
