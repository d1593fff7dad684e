/*
 * Exports the points held by CurveStakeLayer either as an skp file through CurveCollection or as
 * comma-separated GB2312 text. initOptions fills the inherited option list with the two formats.
 * exportTo checks its arguments, splits the path, builds a path that does not yet exist and
 * dispatches on the chosen option's type. Results are 0 for success, -1 for bad input or an
 * unknown type, and 2 when the text file cannot be created.
 */
package com.garnovex.export;

import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.southcxxlib.utility.WriterFile;
import com.garnovex.stakeout.CurveStakeLayer;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class SurveyExporter extends BaseExporter {
    public static SurveyExporter instance = null;

    /**
     * Created on the first call and reused afterwards.
     */
    public static SurveyExporter getInstance() {
        if (instance == null) {
            instance = new SurveyExporter();
        }
        return instance;
    }

    /**
     * Writes one line per layer point as name,north,east,height, ended by CRLF, and encodes each
     * line on its own.
     */
    private int exportTxt(String filePath) {
        WriterFile file = new WriterFile();
        if (!file.createFile(filePath)) {
            return 2;
        }

        for (int i = 0; i < CurveStakeLayer.getInstance().getCount(); i++) {
            StringBuffer line = new StringBuffer();
            CurvePoint p = new CurvePoint();
            CurveStakeLayer.getInstance().getPoint(i, p);

            StringBuffer sb = line.append(p.getName());
            sb = sb.append(",");
            sb = sb.append(p.getNorth());
            sb = sb.append(",");
            sb = sb.append(p.getEast());
            sb = sb.append(",");
            sb = sb.append(p.getHeight());
            sb = sb.append("\r\n");

            String lineStr = sb.toString();
            byte[] bytes = null;
            try {
                // If GB2312 is unsupported, bytes stays null and that line is skipped instead of
                // aborting the export.
                bytes = lineStr.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
            }

            if (bytes != null && bytes.length > 0) {
                file.writeBytes(bytes, bytes.length);
            }

        }

        file.closeFile();
        return 0;
    }

    private int exportSkp(String filePath) {
        if (filePath == "" || filePath.length() == 0) {
            return -1;
        }

        CurveCollection curveCollection = new CurveCollection();

        // All layer points are gathered into the collection first, then written in a single save
        // call.
        for (int i = 0; i < CurveStakeLayer.getInstance().getCount(); i++) {
            CurvePoint p = new CurvePoint();
            CurvePoint curvePoint = new CurvePoint();

            CurveStakeLayer.getInstance().getPoint(i, curvePoint);

            p.setName("" + 1);
            p.setNorth(curvePoint.getNorth());
            p.setEast(curvePoint.getEast());
            p.setHeight(curvePoint.getHeight());

            curveCollection.addPoint(curvePoint);
        }

        curveCollection.save(filePath);
        return 0;
    }

    public int exportTo(int idx, String path) {
        // Rejects an out-of-range option index, a null path, or a path that starts with '.'.
        if (idx < 0 || idx >= getCount() || path == null || path.indexOf('.') == 0) {
            return -1;
        }

        // The path must contain '/', because lastIndexOf would otherwise return -1 and
        // substring(0, -1) throws. For /data/out/road, folder is /data/out and baseName is road.
        final String folder = path.substring(0, path.lastIndexOf('/'));
        final String baseName = path.substring(path.lastIndexOf('/') + 1);

        // 生成写入路径
        String outputPath = buildOutputPath(folder, baseName, getItem(idx));
        switch (getItem(idx).type) {
            case 0:
                // skp 线文件
                return exportSkp(outputPath);
            case 1:
                // txt 线文件
                return exportTxt(outputPath);
            default:
                return -1;
        }
    }

    @Override
    protected String buildOutputPath(String folder, String baseName, ExportOption option) {
        // Adds .extension only when the name does not already end with it. On a clash, the
        // extension is stripped from baseName and a counter is appended. With extension txt and
        // /d/road.txt existing, this tries /d/road_1.txt, then /d/road_2.txt.
        String outputPath = folder + "/" + baseName;
        if (!outputPath.endsWith(option.extension)) {
            outputPath += "." + option.extension;
        }
        File f = new File(outputPath);
        int k = 0;
        while (f.exists()) {
            if (baseName.endsWith("." + option.extension)) {
                baseName = baseName.substring(0, baseName.lastIndexOf("."));
            }
            outputPath = folder + "/" + baseName + "_" + (++k);
            if (!outputPath.endsWith(option.extension)) {
                outputPath += "." + option.extension;
            }
            f = new File(outputPath);
        }
        return outputPath;
    }

    public void initOptions(String[] exportTypeTip) {
        // Clearing first keeps index 0 as skp (type 0) and index 1 as txt (type 1), matching the
        // cases in exportTo. Missing tip strings fall back to built-in names.
        items.clear();
        {
            ExportOption item = new ExportOption();
            item.type = 0;
            item.name = exportTypeTip.length > 0 ? exportTypeTip[0] : "skp file";
            item.extension = "skp";
            items.add(item);
        }
        {
            ExportOption item = new ExportOption();
            item.type = 1;
            item.name = exportTypeTip.length > 1 ? exportTypeTip[1] : "Pn,x,y,h";
            item.extension = "txt";
            items.add(item);
        }
    }
}
