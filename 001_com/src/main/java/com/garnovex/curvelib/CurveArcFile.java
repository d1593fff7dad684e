package com.garnovex.curvelib;

import java.util.ArrayList;
import java.util.List;

/**
 * Road alignment file (.arc): a chain of elements, each a line, circular curve or transition
 * curve, with the start chainage and the stake interval. Text, UTF-8: the line
 * "GVX-ARC,startMileage,interval", then one line an element,
 * "north,east,azimuth,length,startRadius,endRadius": start point, start azimuth (decimal
 * degrees), length along the curve, radii signed + for a right turn, - for a left turn, 0 for
 * straight. Chainage runs on from element to element.
 */
public class CurveArcFile {
    static final String HEADER = "GVX-ARC";

    /** One element: curvature (1/radius, + right) changes linearly from k0 to k1 along its length. */
    static class Element {
        final double n, e, az, length, k0, k1;

        Element(double n, double e, double az, double length, double k0, double k1) {
            this.n = n;
            this.e = e;
            this.az = Geo.norm(az);
            this.length = length;
            this.k0 = k0;
            this.k1 = k1;
        }

        /** Heading at s, radians. */
        double heading(double s) {
            return Math.toRadians(az) + k0 * s + (k1 - k0) * s * s / (2 * length);
        }

        /** North and East at s along the element (s may run past either end). */
        double[] at(double s) {
            double h0 = Math.toRadians(az);
            if (k0 == k1) {
                double c = k0 == 0 ? s : 2 * Math.sin(k0 * s / 2) / k0;
                return new double[]{n + c * Math.cos(h0 + k0 * s / 2), e + c * Math.sin(h0 + k0 * s / 2)};
            }
            int steps = 64;
            double step = s / steps, dn = 0, de = 0;
            for (int i = 0; i <= steps; i++) {
                double w = (i == 0 || i == steps) ? 1 : (i % 2 == 1 ? 4 : 2);
                dn += w * Math.cos(heading(i * step));
                de += w * Math.sin(heading(i * step));
            }
            return new double[]{n + dn * step / 3, e + de * step / 3};
        }

        /** s in [0, length] of the point nearest to (north, east). */
        double nearest(double north, double east) {
            int samples = 64;
            double h = length / samples, best = 0, bestD = Double.MAX_VALUE;
            for (int i = 0; i <= samples; i++) {
                double d = dist(i * h, north, east);
                if (d < bestD) {
                    bestD = d;
                    best = i * h;
                }
            }
            double lo = Math.max(0, best - h), hi = Math.min(length, best + h);
            for (int i = 0; i < 80; i++) {
                double m1 = lo + (hi - lo) / 3, m2 = hi - (hi - lo) / 3;
                if (dist(m1, north, east) < dist(m2, north, east))
                    hi = m2;
                else
                    lo = m1;
            }
            return (lo + hi) / 2;
        }

        private double dist(double s, double north, double east) {
            double[] p = at(s);
            return Math.hypot(p[0] - north, p[1] - east);
        }
    }

    final ArrayList<Element> elements = new ArrayList<Element>();
    double startMileage = 0.0;
    double interval = 20.0;

    /** Called whenever the alignment or its chainage settings change. */
    /** Drops every element: a new road. */
    public void clear() {
        elements.clear();
        changed();
    }

    void changed() {
    }

    public eFileError load(String path) {
        List<String> text = Geo.read(path, HEADER);
        if (text == null)
            return eFileError.SCD_FORMAT_ERROR;
        ArrayList<Element> read = new ArrayList<Element>();
        double start, step;
        try {
            String[] h = text.get(0).split(",");
            start = Double.parseDouble(h[1]);
            step = Double.parseDouble(h[2]);
            for (String line : text.subList(1, text.size())) {
                if (line.trim().isEmpty())
                    continue;
                String[] f = line.split(",");
                double length = Double.parseDouble(f[3]);
                if (!(length > 0))
                    return eFileError.SCD_FORMAT_ERROR;
                read.add(new Element(Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                        length, curvature(Double.parseDouble(f[4])), curvature(Double.parseDouble(f[5]))));
            }
        } catch (RuntimeException e) {
            return eFileError.SCD_FORMAT_ERROR;
        }
        elements.clear();
        elements.addAll(read);
        startMileage = start;
        interval = step;
        changed();
        return eFileError.SCD_SUCCEED;
    }

    public eFileError save(String path) {
        ArrayList<String> text = new ArrayList<String>();
        text.add(HEADER + "," + startMileage + "," + interval);
        for (Element el : elements)
            text.add(el.n + "," + el.e + "," + el.az + "," + el.length + "," + radius(el.k0) + "," + radius(el.k1));
        return Geo.write(path, text) ? eFileError.SCD_SUCCEED : eFileError.SCD_FILE_ERROR;
    }

    static double curvature(double radius) {
        return radius == 0 ? 0 : 1 / radius;
    }

    static double radius(double curvature) {
        return curvature == 0 ? 0 : 1 / curvature;
    }

    double endMileage() {
        double m = startMileage;
        for (Element el : elements)
            m += el.length;
        return m;
    }

    /** Element index holding the chainage; before the start the first, past the end the last. */
    int elementAt(double mileage) {
        double m = startMileage;
        for (int i = 0; i < elements.size() - 1; i++) {
            m += elements.get(i).length;
            if (mileage < m)
                return i;
        }
        return elements.size() - 1;
    }

    double elementStart(int index) {
        double m = startMileage;
        for (int i = 0; i < index; i++)
            m += elements.get(i).length;
        return m;
    }

    /** North, East and azimuth (degrees) of the centre line at the chainage, shifted by offset (right +). */
    double[] pointAt(double mileage, double offset) {
        int i = elementAt(mileage);
        Element el = elements.get(i);
        double s = mileage - elementStart(i);
        double[] p = el.at(s);
        double h = el.heading(s);
        return new double[]{p[0] - offset * Math.sin(h), p[1] + offset * Math.cos(h), Geo.norm(Math.toDegrees(h))};
    }

    /** Chainage and signed offset (right +) of a position, against the nearest element. */
    double[] chainageOffset(double north, double east) {
        double bestD = Double.MAX_VALUE, bestM = 0, bestO = 0;
        double m = startMileage;
        for (Element el : elements) {
            double s = el.nearest(north, east);
            double[] p = el.at(s);
            double d = Math.hypot(north - p[0], east - p[1]);
            if (d < bestD) {
                double h = el.heading(s);
                bestD = d;
                bestM = m + s;
                bestO = Math.cos(h) * (east - p[1]) - Math.sin(h) * (north - p[0]);
            }
            m += el.length;
        }
        return new double[]{bestM, bestO};
    }
}
