/*
 * Holds a coordinate system as a tree of WKT nodes: ImportFromWkt builds the tree from text, the
 * Set methods change it, and the Export methods write it back out, with no native GDAL code behind
 * any of them.
 */
package org.gdal.osr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GDAL's org.gdal.osr.SpatialReference (its jar needs the native gdalalljni, which is
 * not served): reads and writes ESRI/OGC WKT text as a node tree, with the members the shapefile
 * layer calls.
 */
public class SpatialReference {

    private static class Node {
        String name;
        List<Object> values = new ArrayList<Object>(); // String or Node
    }

    private Node root;

    public int ImportFromWkt(String wkt) {
        int[] pos = {0};
        root = parse(wkt.trim(), pos);
        return root == null ? 5 : 0;
    }

    public String ExportToWkt() {
        return root == null ? "" : write(root, null, 0);
    }

    public String ExportToPrettyWkt() {
        return root == null ? "" : write(root, "\n", 0);
    }

    /** The first value of the first node named key (searched depth first). */
    public String GetAttrValue(String key) {
        Node n = find(root, key);
        return n == null || n.values.isEmpty() || !(n.values.get(0) instanceof String) ? null : (String) n.values.get(0);
    }

    public double GetSemiMajor() {
        return number(find(root, "SPHEROID"), 1, 6378137.0);
    }

    public double GetInvFlattening() {
        return number(find(root, "SPHEROID"), 2, 298.257223563);
    }

    /** The value of the PARAMETER named name, 0 when it is absent. */
    public double GetNormProjParm(String name) {
        return parameter(root, name);
    }

    /** Sets the geographic system: GEOGCS[name,DATUM[datum,SPHEROID[ellipsoid,a,1/f]],PRIMEM,UNIT]. */
    public int SetGeogCS(String name, String datum, String ellipsoid, double semiMajor, double invFlattening) {
        Node geog = node("GEOGCS", name);
        Node d = node("DATUM", datum);
        Node sph = node("SPHEROID", ellipsoid, String.valueOf(semiMajor), String.valueOf(invFlattening));
        d.values.add(sph);
        geog.values.add(d);
        geog.values.add(node("PRIMEM", "Greenwich", "0"));
        geog.values.add(node("UNIT", "Degree", "0.0174532925199433"));
        Node projcs = root != null && "PROJCS".equalsIgnoreCase(root.name) ? root : null;
        if (projcs != null) {
            projcs.values.set(1, geog);
        } else {
            root = geog;
        }
        return 0;
    }

    /** Makes this a projected system (PROJCS around the geographic one) with the named projection. */
    public int SetProjection(String projection) {
        // On a system that is already a PROJCS, this nests that PROJCS inside a new one, whereas
        // GDAL only replaces the PROJECTION name.
        Node projcs = node("PROJCS", projection);
        projcs.values.add(root == null ? node("GEOGCS", "") : root);
        projcs.values.add(node("PROJECTION", projection));
        projcs.values.add(node("UNIT", "Meter", "1"));
        root = projcs;
        return 0;
    }

    /** Adds or replaces PARAMETER[name,value] of the projected system, before its UNIT. */
    public int SetNormProjParm(String name, double value) {
        if (root == null || !"PROJCS".equalsIgnoreCase(root.name)) {
            return 5;
        }
        Node p = node("PARAMETER", name, String.valueOf(value));
        for (int i = 0; i < root.values.size(); i++) {
            Object v = root.values.get(i);
            if (v instanceof Node && "PARAMETER".equalsIgnoreCase(((Node) v).name) && name.equalsIgnoreCase(String.valueOf(((Node) v).values.get(0)))) {
                root.values.set(i, p);
                return 0;
            }
        }
        root.values.add(root.values.size() - 1, p);
        return 0;
    }

    private static Node node(String name, String... values) {
        Node n = new Node();
        n.name = name;
        for (String v : values) {
            n.values.add(v);
        }
        return n;
    }

    private static double parameter(Node n, String name) {
        if (n == null) {
            return 0;
        }
        if ("PARAMETER".equalsIgnoreCase(n.name) && n.values.size() > 1 && name.equalsIgnoreCase(String.valueOf(n.values.get(0)))) {
            return number(n, 1, 0);
        }
        for (Object v : n.values) {
            if (v instanceof Node) {
                double d = parameter((Node) v, name);
                if (d != 0) {
                    return d;
                }
            }
        }
        return 0;
    }

    private static double number(Node n, int index, double dflt) {
        if (n == null || n.values.size() <= index) {
            return dflt;
        }
        try {
            return Double.parseDouble(String.valueOf(n.values.get(index)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Node find(Node n, String key) {
        if (n == null) {
            return null;
        }
        if (key.equalsIgnoreCase(n.name)) {
            return n;
        }
        for (Object v : n.values) {
            if (v instanceof Node) {
                Node f = find((Node) v, key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Node parse(String s, int[] pos) {
        int open = s.indexOf('[', pos[0]);
        if (open < 0) {
            return null;
        }
        Node n = new Node();
        n.name = s.substring(pos[0], open).trim();
        pos[0] = open + 1;
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]);
            if (c == ']') {
                pos[0]++;
                return n;
            } else if (c == ',' || Character.isWhitespace(c)) {
                pos[0]++;
            } else if (c == '"') {
                int end = s.indexOf('"', pos[0] + 1);
                n.values.add(s.substring(pos[0] + 1, end));
                pos[0] = end + 1;
            } else {
                int end = pos[0];
                while (end < s.length() && ",[]".indexOf(s.charAt(end)) < 0) {
                    end++;
                }
                if (end < s.length() && s.charAt(end) == '[') {
                    n.values.add(parse(s, pos));
                } else {
                    n.values.add(s.substring(pos[0], end).trim());
                    pos[0] = end;
                }
            }
        }
        return n;
    }

    private static String write(Node n, String newline, int depth) {
        StringBuilder sb = new StringBuilder(n.name).append('[');
        for (int i = 0; i < n.values.size(); i++) {
            Object v = n.values.get(i);
            if (i > 0) {
                sb.append(',');
            }
            if (v instanceof Node) {
                if (newline != null) {
                    sb.append(newline);
                    for (int k = 0; k <= depth; k++) {
                        sb.append("    ");
                    }
                }
                sb.append(write((Node) v, newline, depth + 1));
            } else if (i == 0 || !isNumber((String) v)) {
                sb.append('"').append(v).append('"');
            } else {
                sb.append(v);
            }
        }
        return sb.append(']').toString();
    }

    private static boolean isNumber(String v) {
        try {
            Double.parseDouble(v);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
