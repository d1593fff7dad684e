package com.garnovex.curvelib;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** Small plane helpers shared by the stake files; x is North, angles in decimal degrees. */
final class Geo {
    private Geo() {
    }

    /** Azimuth from (n0,e0) to (n1,e1), clockwise from North, in [0,360). */
    static double azimuth(double n0, double e0, double n1, double e1) {
        return norm(Math.toDegrees(Math.atan2(e1 - e0, n1 - n0)));
    }

    static double norm(double deg) {
        deg %= 360.0;
        return deg < 0 ? deg + 360.0 : deg;
    }

    /** Chainage label, e.g. 1234.5 gives "K1+234.500". */
    static String mileageLabel(double m) {
        int km = (int) Math.floor(m / 1000.0);
        return String.format(Locale.ENGLISH, "K%d+%07.3f", km, m - km * 1000.0);
    }

    /** The file's lines when its first field is the header, else null (missing, unreadable or another kind). */
    static List<String> read(String path, String header) {
        try {
            List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
            if (lines.isEmpty() || !lines.get(0).split(",", -1)[0].equals(header))
                return null;
            return lines;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static boolean write(String path, List<String> lines) {
        try {
            Files.write(new File(path).toPath(), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
