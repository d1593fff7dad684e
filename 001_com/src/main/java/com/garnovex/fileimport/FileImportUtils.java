package com.garnovex.fileimport;

import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.curvelib.eFileError;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.SvgRecord;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports text point files (GB2312, comma separated, one point or line a row) into the point
 * library and the stake layers. The type index is the position of the format in the import
 * screens' string arrays (labels "suffixes-description"): SurveyPointImport
 * {"*.txt,*.csv-Name,Code,N,E,H", "*.txt,*.csv-Name,N,E,H", "*.dat-Name,Code,E,N,H"},
 * PointStakeImportType {"*.skp-Stake point file", "*.txt,*.csv,*.spd-Name,N,E,H"},
 * LineStakeImportType {"*.sld,*.txt,*.csv-Name,N1,E1,(Mileage),N2,E2", "*.skl-Line stake file"}.
 * Rows with too few fields or coordinates that are not numbers (a header row) are skipped; an
 * import succeeds when the file was read and gave at least one point.
 */
public class FileImportUtils {

    /**
     * Point library formats (SurveyPointImport): 0 name,code,N,E,H; 1 name,N,E,H; 2 the .dat of
     * the "DAT(E,N,H)" export, name,code,E,N,H. Each point is saved as PointLayerManager.savePoint
     * saves one: a feature of layer 0 with the name and code, linked to its point record.
     */
    static boolean importPointFile(SvgDocument library, int typeIndex, String path) {
        List<String[]> rows = readRows(path, typeIndex == 1 ? 4 : 5);
        if (rows == null)
            return false;
        int count = 0;
        for (String[] f : rows) {
            int c = typeIndex == 1 ? 1 : 2;
            double[] v = numbers(f, c, 3);
            if (v == null)
                continue;
            PointRecord record = new PointRecord();
            record.setNorthing(typeIndex == 2 ? v[1] : v[0]);
            record.setEasting(typeIndex == 2 ? v[0] : v[1]);
            record.setHeight((float) v[2]);

            library.clearRecords();
            library.addRecordName(f[0]);
            library.addRecordName(typeIndex == 1 ? "" : f[1]);
            SvgRecord link = new SvgRecord();
            link.setLayer((short) 0);
            link.setFeature(library.getPointIndex((short) 0));
            link.setPoint(library.addPoint(record));
            if (library.addRecord(link))
                count++;
        }
        return library.commit() && count > 0;
    }

    /**
     * Imports into the open project's point library (PointLayerManager) and redraws its layer. A
     * file from the cloud is given by its name in the project's Input folder.
     */
    public static boolean importPointFile(int typeIndex, String path, boolean fromCloud) {
        if (fromCloud)
            path = ProjectManager.getInstance().getInputPath() + "/" + path;
        boolean imported = importPointFile(PointLayerManager.getInstance().getDicFile(), typeIndex, path);
        PointLayerManager.getInstance().rebuildLayer();
        return imported;
    }

    /**
     * Adds the points of a file to the point stake layer (CurveStakeLayer). PointStakeImportType:
     * 0 a point stake file (.skp), 1 name,N,E,H (.txt, .csv, .spd).
     */
    public static boolean loadCoordinateFile(CurveCollection layer, String path, int typeIndex) {
        List<CurvePoint> points = new ArrayList<CurvePoint>();
        if (typeIndex == 0) {
            CurveCollection file = new CurveCollection();
            if (file.load(path) != eFileError.SCD_SUCCEED)
                return false;
            for (int i = 0; i < file.getCount(); i++) {
                CurvePoint p = new CurvePoint();
                file.getPoint(i, p);
                points.add(p);
            }
        } else {
            List<String[]> rows = readRows(path, 4);
            if (rows == null)
                return false;
            for (String[] f : rows) {
                double[] v = numbers(f, 1, 3);
                if (v == null)
                    continue;
                CurvePoint p = new CurvePoint();
                p.setName(f[0]);
                p.setNorth(v[0]);
                p.setEast(v[1]);
                p.setHeight(v[2]);
                points.add(p);
            }
        }
        for (CurvePoint p : points)
            layer.addPoint(p);
        return !points.isEmpty();
    }

    /**
     * Adds the lines of a file to the line stake layer (PointStakeLayer): a line stake file
     * (.skl), or text rows name,sN,sE,mileage,eN,eE,azimuth or name,sN,sE,eN,eE (.sld); the
     * azimuth follows from the two points.
     */
    public static boolean loadCurveFile(CurveFile layer, String path) {
        List<CurvePoint2> lines = new ArrayList<CurvePoint2>();
        if (path.toLowerCase().endsWith(".skl")) {
            CurveFile file = new CurveFile();
            if (file.load(path) != eFileError.SCD_SUCCEED)
                return false;
            for (int i = 0; i < file.getCount(); i++) {
                CurvePoint2 l = new CurvePoint2();
                file.getPoint(i, l);
                lines.add(l);
            }
        } else {
            List<String[]> rows = readRows(path, 5);
            if (rows == null)
                return false;
            for (String[] f : rows) {
                boolean withMileage = f.length >= 6;
                double[] v = numbers(f, 1, withMileage ? 5 : 4);
                if (v == null)
                    continue;
                CurvePoint2 l = new CurvePoint2();
                l.setName(f[0]);
                l.setStartNorth(v[0]);
                l.setStartEast(v[1]);
                l.setStartMileage(withMileage ? v[2] : 0.0);
                l.setEndNorth(v[withMileage ? 3 : 2]);
                l.setEndEast(v[withMileage ? 4 : 3]);
                lines.add(l);
            }
        }
        for (CurvePoint2 l : lines)
            layer.addPoint(l);
        return !lines.isEmpty();
    }

    /** The rows with at least minFields fields, each field trimmed; null when the file can't be read. */
    private static List<String[]> readRows(String path, int minFields) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "GB2312"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split(",");
                    if (f.length < minFields)
                        continue;
                    for (int i = 0; i < f.length; i++)
                        f[i] = f[i].trim();
                    rows.add(f);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return rows;
    }

    /** count numbers from field first on; an empty field reads as 0; null when one is not a number. */
    private static double[] numbers(String[] f, int first, int count) {
        double[] v = new double[count];
        try {
            for (int i = 0; i < count; i++)
                v[i] = f[first + i].isEmpty() ? 0.0 : Double.parseDouble(f[first + i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return v;
    }
}
