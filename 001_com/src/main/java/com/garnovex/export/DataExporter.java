/*
 * Writes the features of the open survey document to export files in several text formats, picking
 * the writer from the option list that initFormats builds. export is the entry point. It puts the
 * document from FeatureEditor into the source field, stores the caller's selection in indexList,
 * resolves the output path and switches on the chosen option's type. Most writers here move
 * source's cursor to each selected feature and walk its vertices with getPoint and
 * nextRecordIndex, encoding every line as GB2312. A null indexList is filled with every record
 * index of the layer and stays in the field, which is why export resets it from the caller's list
 * on each run.
 */
package com.garnovex.export;

import android.util.Log;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.Vertex;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.FieldDef;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.utility.WriterFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 数据导出工具类
 */
public class DataExporter extends BaseExporter{
    private String outputPath = "";
    /**
     * Header labels for exportCsv. After empty entries are dropped, their count sets how many
     * cells each row has, while the cell content keeps the fixed order: id, longitude, latitude,
     * altitude, north, east, height.
     */
    private String[] columnNames = null;
    /**
     * Header labels for exportCustom, used the same way as columnNames but against that method's
     * longer fixed cell order.
     */
    private String[] headerNames;

    public static DataExporter instance;
    /**
     * Lazily created shared instance. Because indexList and the name arrays live on it, values set
     * by one caller are still there for the next.
     */
    public static DataExporter getInstance(){
        if (instance == null)
            instance = new DataExporter();
        return instance;
    }

    /**
     * Writes one CSV row per vertex of the selected features of one layer, after a header row
     * built from columnNames. Returns 1 when there is no document, the layer index is out of
     * range, the layer has no records, or columnNames is null or holds a null entry, and 0
     * otherwise.
     */
    public int exportCsv(String filename, int layerIndex){
        if (source == null || layerIndex < 0 || layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return 1;

        WriterFile writer = new WriterFile();
        // The file is created before columnNames is checked, so the return 1 from the catch below
        // leaves an empty file behind.
        writer.createFile(filename);
        // Without a selection every record index of the layer is exported, and the filled list
        // stays in indexList.
        if (indexList == null){
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); i++){
                indexList.add(i);
            }
        }

        List<String> columns = new ArrayList<>();
        // A null array or a null entry throws inside this loop; the catch closes the file and the
        // method returns 1.
        try{
            for (int i = 0; i < columnNames.length; i++){
                if (columnNames[i].isEmpty())
                    continue;

                columns.add(columnNames[i]);
            }
        }catch (Exception e){
            writer.closeFile();
            return 1;
        }

        // write header
        String line = "";
        // Every label, the last one included, is followed by ", ", so labels ID and E give the
        // header "ID, E, " before the line break.
        for (int i = 0; i < columns.size(); i++){
            line += columns.get(i);
            line += ", ";
        }

        // With no non-empty labels the header stays empty and is not written, and each data row
        // then has no cells, only a line break.
        if(!line.isEmpty())
            line = line + "\r\n";

        byte[] bytes = null;

        // If GB2312 is not supported, bytes stays null and the line is dropped without any error.
        try{
            bytes = line.getBytes("GB2312");
        }catch (UnsupportedEncodingException ignored){
        }

        if (bytes != null && bytes.length > 0){
            writer.writeBytes(bytes, bytes.length);
        }

        // Counts positions in the selection rather than exported features. It rises before
        // moveToFeature, so a feature that cannot be reached still uses up a number.
        int featureSequence = 0;
        for (int indexFeature = 0; indexFeature < indexList.size(); indexFeature++) {
            featureSequence++;
            int featureId = indexList.get(indexFeature);
            if(source.moveToFeature(layerIndex, featureId)){
                int recordIndex = source.indexOfRecord(layerIndex, featureId);
                PointRecord record = new PointRecord();
                // A feature whose first record cannot be read is skipped whole; the loop below
                // reads that same record again.
                if (!source.getPoint(recordIndex, record))
                    continue;

                int vertexSequence = 0;

                // getPoint reads the current record before nextRecordIndex advances, so the last
                // vertex is still written when nextRecordIndex returns a negative index and ends
                // the loop.
                while (recordIndex >= 0){
                    line = "";
                    source.getPoint(recordIndex, record);
                    recordIndex = source.nextRecordIndex(layerIndex, featureId);

                    // Cells follow the column position, not the label text. Position 0 is the
                    // point id, 1 to 6 are longitude, latitude, altitude, north, east and height,
                    // and any further columns stay empty.
                    for (int i = 0; i < columns.size(); i++){
                        String item = "";
                        switch(i){
                            case 0:
                                // POINTID
                                vertexSequence++;
                                // The id comes from field 0 of the current feature. On layer 0 an
                                // empty id becomes the feature sequence; on other layers the
                                // vertex number is appended, so the second vertex of the third
                                // selected feature reads "3_2" when the field is empty and "A_2"
                                // when it holds A.
                                item = source.getValueText((short)i);
                                if (layerIndex == 0){
                                    if (item.isEmpty())
                                        item = String.valueOf(featureSequence);
                                }else{
                                    if (item.isEmpty())
                                        item = String.format(Locale.ENGLISH,"%d_%d", featureSequence, vertexSequence);
                                    else
                                        item = item + "_" + String.valueOf(vertexSequence);
                                }
                                break;
                            case 1:
                                // Angles go through GeoUtils.formatWithMode with mode 0 and 8
                                // places. Lengths use three decimals with an English locale, so
                                // the decimal mark is always a dot.
                                item = GeoUtils.formatWithMode(record.getLongitude(), 0, 8);
                                break;
                            case 2:
                                item = GeoUtils.formatWithMode(record.getLatitude(), 0, 8);
                                break;
                            case 3:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getAltitude());
                                break;
                            case 4:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getNorth());
                                break;
                            case 5:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getEast());
                                break;
                            case 6:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getHeight());
                                break;
                            default:
                                break;
                        }
                        line += item;
                        line += ", ";
                    } // write line

                    line += "\r\n";
                    bytes = null;

                    try{
                        bytes = line.getBytes("GB2312");
                    }catch (UnsupportedEncodingException e){
                    }
                    if (bytes != null && bytes.length > 0){
                        writer.writeBytes(bytes, bytes.length);
                    }
                }
            }
        }

        writer.closeFile();

        return 0;
    }

    /**
     * 导出带时间戳的CSV文件
     * @param filename 输出文件名
     * @param layerIndex 图层索引
     * @return 导出结果状态码
     */
    public int exportTimestampedCsv(String filename, int layerIndex){
        // Only layerIndex is checked against the document. The rows below come from every layer in
        // turn, one line per vertex, with no header row.
        if (source == null || layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return 1;

        WriterFile writer = new WriterFile();
        writer.createFile(filename);
        // selection keeps the caller's original list, so the test below sees it again for each
        // layer even after indexList has been replaced.
        List<Integer> selection = indexList;
        for(int i = 0; i < source.getEntityCount(); i++){
            // This rebuilds the list whenever the caller's selection is null or non-empty, so that
            // selection is replaced by every feature of each layer. Only an empty selection is
            // kept, and then no rows are written.
            if (selection == null || selection.size() > 0){
                indexList = new ArrayList<>();
                for (int j = 0; j < source.getRecordCount(i); j++){
                    indexList.add(j);
                }
            }

            for (int indexFeature = 0; indexFeature < indexList.size(); indexFeature++){
                int featureId = indexList.get(indexFeature);
                if(source.moveToFeature(i, featureId)){
                    int recordIndex = source.indexOfRecord(i, featureId);
                    PointRecord record = new PointRecord();
                    if (!source.getPoint(recordIndex, record))
                        continue;

                    while (recordIndex >= 0){
                        String line = "";
                        source.getPoint(recordIndex, record);
                        recordIndex = source.nextRecordIndex(i, featureId);
                        // Each row has eight cells, each followed by a comma: latitude, longitude,
                        // altitude, north, east, height, then the date as year-month-day and the
                        // time as hour:minute:second. Month 3 and day 7 print as 03 and 07.
                        for (int j = 0; j < 8; j++){
                            String item = "";
                            switch(j){
                                case 0:
                                    item = GeoUtils.formatWithMode(record.getLatitude(), 0, 8);
                                    break;
                                case 1:
                                    item = GeoUtils.formatWithMode(record.getLongitude(), 0, 8);
                                    break;
                                case 2:
                                    item = String.format(Locale.ENGLISH, "%.3f", record.getAltitude());
                                    break;
                                case 3:
                                    item = String.format(Locale.ENGLISH, "%.3f", record.getNorth());
                                    break;
                                case 4:
                                    item = String.format(Locale.ENGLISH, "%.3f", record.getEast());
                                    break;
                                case 5:
                                    item = String.format(Locale.ENGLISH, "%.3f", record.getHeight());
                                    break;
                                case 6:
                                    // date
                                    item = String.format(Locale.ENGLISH, "%d-%02d-%02d", record.getDate().getYear(),
                                            record.getDate().getMonth(), record.getDate().getDay());
                                    break;
                                case 7:
                                    // time
                                    item = String.format(Locale.ENGLISH, "%02d:%02d:%02d", record.getTime().getHour(),
                                            record.getTime().getMinute(),record.getTime().getSecond());
                                    break;
                                default:
                                    break;
                            }
                            line += item;
                            line += ",";
                        } // write line

                        line += "\r\n";
                        byte[] bytes = null;
                        try{
                            bytes = line.getBytes("GB2312");
                        }catch (UnsupportedEncodingException e){
                        }
                        if (bytes != null && bytes.length > 0){
                            writer.writeBytes(bytes, bytes.length);
                        }
                    }
                }
            }
        }

        writer.closeFile();
        return 0;
    }


    /**
     * Writes one text file per selected feature into the directory filename, only for layers whose
     * field list type is 2. Each file holds a fixed attribute header, a summary line and the
     * feature's vertices as a closed ring. Returns 1 on bad input or another layer type, and 0
     * otherwise.
     */
    private int exportSingleMapTxt(String filename, int layerIndex){
        if (source == null || layerIndex < 0 || layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return 1;

        WriterFile writer = new WriterFile();
        FieldList fieldList = ProjectManager.getInstance().getDicSvgFile().getFieldList(layerIndex);
        if (fieldList.getType() != 2)
            return 1;

        if (indexList == null){
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); i++){
                indexList.add(i);
            }
        }

        for (int indexFeature = 0; indexFeature < indexList.size(); indexFeature++) {
            int featureId = indexList.get(indexFeature);
            if (source.moveToFeature(layerIndex, featureId)){
                // The file is named after field 0 of the feature. If that name is taken, _1, _2
                // and so on are tried, so a second P7 becomes P7_1.txt and a third becomes
                // P7_2.txt.
                String outputFileName = filename + "/" + source.getValueText((short)0) +".txt";
                File file = new File(outputFileName);
                int idx = 0;
                while (file.exists()){
                    outputFileName = filename + "/" + source.getValueText((short)0) +"_" + ++idx + ".txt";
                    file = new File(outputFileName);
                }
                // One WriterFile object serves every feature file; it is opened here and closed
                // once that feature's data is written.
                writer.createFile(outputFileName);

                int featureId1 = indexList.get(indexFeature);
                if(source.moveToFeature(layerIndex, featureId1)){
                    String line = "";
                    int recordIndex = source.indexOfRecord(layerIndex, featureId1);

                    int sequenceId = 0;
                    PointRecord record = new PointRecord();
                    DrawPolygon polygon = new DrawPolygon(-1);
                    // Each vertex line holds the sequence, the feature id plus one, north and east
                    // to four places, so feature id 0 gives lines starting "1,1,". The same north
                    // and east also go into polygon as x and y.
                    while (recordIndex >= 0){
                        sequenceId++;
                        Log.d("exporter", "ExportTXT_IData: "+recordIndex);
                        source.getPoint(recordIndex, record);
                        recordIndex = source.nextRecordIndex(layerIndex, featureId1);
                        line += String.format(Locale.ENGLISH, "%d,%d,%.4f,%.4f\r\n",
                                sequenceId,
                                featureId1 + 1,
                                record.getNorth(),
                                record.getEast());

                        Vertex pt = new Vertex();
                        pt.x = record.getNorth();
                        pt.y = record.getEast();
                        polygon.addVertex(pt);
                    }

                    // The first vertex is written again with sequence 1 to close the ring, so a
                    // triangle gives four lines numbered 1, 2, 3, 1. sequenceId still holds the
                    // vertex count, 3 in that case.
                    int index = source.indexOfRecord(layerIndex, featureId1);
                    if (index >= 0){
                        // 正规面
                        source.getPoint(index, record);
                        line += String.format(Locale.ENGLISH, "%d,%d,%.4f,%.4f\r\n",
                                1,
                                featureId1 + 1,
                                record.getNorth(),
                                record.getEast());
                    }

                    // fillCenter receives one-element arrays; only y[0] is read afterwards,
                    // divided by 10000 for the summary line.
                    double[] x = new double[1];
                    double[] y = new double[1];
                    polygon.fillCenter(x, y);

                    // The line after [地块坐标] carries the vertex count and that value, and the ring
                    // lines follow it.
                    String header = "[属性描述]\r\n" +
                            "坐标系=2000年国家坐标系\r\n" +
                            "几度分带=3\r\n" +
                            "投影类型=高斯克吕格\r\n" +
                            "计量单位=\r\n" +
                            "带号=37\r\n" +
                            "精度=0.01\r\n" +
                            "转换参数=,,,,,,\r\n" +
                            "[地块坐标]\r\n" +
                            String.format(Locale.ENGLISH, "%d,%.4f,,,,,,,@\r\n", sequenceId, y[0]/10000);

                    String data = header + line;

                    byte[] bytes = null;
                    try{
                        bytes = data.getBytes("GB2312");
                    }catch (UnsupportedEncodingException ignored){
                    }
                    if (bytes != null && bytes.length > 0){
                        writer.writeBytes(bytes, bytes.length);
                    }

                    writer.closeFile();
                }
            }
        }

        return 0;
    }

    /**
     * Writes every vertex of the selected features of one layer as a space-separated line: point
     * id, east, north, height and a literal 0, then each further attribute field in quotes.
     * Returns 1 when there is no document or the layer is out of range or empty, and 0 otherwise.
     */
    private int exportNcn(String filename, int layerIndex) {
        if (source == null || layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return 1;

        WriterFile writer = new WriterFile();
        writer.createFile(filename);

        int i;
        int indexFeature;

        // A null selection means every feature of the layer; an empty one yields an empty file.
        if (indexList == null){
            indexList = new ArrayList<>();
            for (i = 0; i < source.getRecordCount(layerIndex); i++)
                indexList.add(i);
        }

        for (indexFeature  = 0; indexFeature < indexList.size(); indexFeature++){
            int featureId = indexList.get(indexFeature);
            if (source.moveToFeature(layerIndex, featureId)){
                int recordIndex = source.indexOfRecord(layerIndex, featureId);
                PointRecord record = new PointRecord();
                if (!source.getPoint(recordIndex, record))
                    continue;

                // This counter restarts for each feature and numbers its
                // vertices.
                int vertexSequence = 0;
                while (recordIndex >= 0){
                    String line = "";
                    source.getPoint(recordIndex, record);
                    recordIndex = source.nextRecordIndex(layerIndex, featureId);

                    for (i = 0; i < 5; i++){
                        String item = "";
                        switch (i){
                            case 0:
                                // POINTID
                                vertexSequence++;
                                // Unlike exportCsv, the fallback id uses 0 instead of a feature
                                // counter. Empty ids read "0" on layer 0 and "0_1", "0_2" and so
                                // on elsewhere.
                                item = source.getValueText((short) i);
                                if (layerIndex == 0){
                                    if (item.isEmpty())
                                        item = String.valueOf(0);
                                }else{
                                    if (item.isEmpty())
                                        item = String.format(Locale.ENGLISH,"%d_%d", 0, vertexSequence);
                                    else
                                        item = item + "_" + String.valueOf(vertexSequence);
                                }
                                break;
                            case 1:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getEast());
                                break;
                            case 2:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getNorth());
                                break;
                            case 3:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getHeight());
                                break;
                            case 4:
                                item = "0";
                                break;
                        }

                        line += item;
                        line += "  ";

                    }

                    // 按字段类型输出其余属性
                    for (i = 1; i < source.getFieldCount(layerIndex); i++){
                        switch (source.getFieldType(layerIndex, i)){
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                line += ("\"" + source.getFlag((short)i) + "\"");
                                break;
                            case 4:
                            case 5:
                                line += ("\"" + source.getNumericValue((short)i) + "\"");
                                break;
                            default:
                                line += ("\"" + source.getValueText((short)i) + "\"");
                                break;
                        }

                        // Two spaces also follow the last field, before the line break.
                        line += "  ";
                    }

                    line += "\r\n";
                    byte[] bytes = null;
                    try{
                        bytes = line.getBytes("GB2312");
                    }catch (UnsupportedEncodingException e){
                    }
                    if (bytes != null && bytes.length > 0){
                        writer.writeBytes(bytes, bytes.length);
                    }
                }
            }
        }

        writer.closeFile();

        return 0;
    }

    /**
     * 拷贝属于图片字段的图片文件
     * */
    private boolean copyImageFiles(String filename, int layerIndex){
        // Copies the files named in the layer's file-style fields from the project image folder
        // into a folder beside the export, keeping each name. Returns false on bad input or when
        // the layer has no such field. Otherwise it returns true after the loop, whatever each
        // copy did.
        if (source == null || layerIndex < 0 ||
                layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return false;

        //获取属于图片字段
        List<Integer> listImageColumn = new ArrayList<>();
        FieldList fieldList = ProjectManager.getInstance().getDicSvgFile().getFieldList(layerIndex);
        for (int i = 0; i < fieldList.getCount(); i++){
            switch (fieldList.getAttribute(i).getStyle())  {
                case DDENTITY_ATTRIBUTE_STYLE_FILE:
                    listImageColumn.add(i);
                    break;
            }
        }
        if (listImageColumn.size() <= 0)
            return false;

        // The folder is the path up to its last '.' plus "_Image", e.g. "/exp/roads.shp" becomes
        // "/exp/roads_Image".
        String imageDirPath = filename.substring(0, filename.lastIndexOf('.'));
        imageDirPath += "_Image";

        File file = new File(imageDirPath);
        // mkdir creates only the last folder, so the folder that holds the export must already
        // exist.
        if (!file.exists())
            file.mkdir();

        //指定要导出的索引序列
        if (indexList == null){
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); i++){
                indexList.add(i);
            }
        }


        for (int iFeature = 0; iFeature < indexList.size(); iFeature++){
            int featureId = indexList.get(iFeature);
            if (source.moveToFeature(layerIndex, featureId)){
                int colCount = listImageColumn.size();
                for (int colIdx = 0; colIdx < colCount; colIdx++){
                    // A field may list several files separated by '|', such as "a.jpg|b.jpg".
                    // Empty pieces, as in "a.jpg||b.jpg", are skipped.
                    String imageFileNames = source.getValueText(listImageColumn.get(colIdx).shortValue());
                    String[] imageNames = imageFileNames.split("\\|");

                    for(int i = 0; i < imageNames.length; i++){
                        if (imageNames[i].isEmpty())
                            continue;

                        FileUtil.copyFileByPath(ProjectManager.getInstance().getImagePath() +"/"+ imageNames[i], imageDirPath +"/"+ imageNames[i]);
                    }
                }
            }
        }

        return true;
    }

    /**
     * 导出数据
     * @param idx 导出格式下标
     * @param filename 文件名称(路径)
     * @param layerIndex 图层下标
     * @param layerIndexSelected 选择记录下标
     * @return  状态
     */
    public int export(int idx, String filename, int layerIndex, List<Integer> layerIndexSelected){
        // Returns -1 for a bad format index or file name, and for a type with no case below.
        // Otherwise it returns the chosen writer's result; the writers in this class give 0 on
        // success and 1 on failure.
        source = FeatureEditor.getInstance().getSvgDocument();
        // Only names starting with '.' are rejected here; a name with no '.' passes, but
        // copyImageFiles cuts the path at the last '.' and would then throw from substring.
        if (idx < 0 || idx >= getCount() || filename.length() < 0 || filename.indexOf('.') == 0)
            return -1;

        // The caller's list replaces any selection left from an earlier call, and null means every
        // feature.
        indexList = layerIndexSelected;
        int state = -1;
        filename = buildOutputPath(ProjectManager.getInstance().getExportPath(), filename, getItem(idx));
        // The option's enabled flag is read as a multi-file switch, and only types 5, 6 and 7 look
        // at it.
        boolean multiFile  = getItem(idx).enabled;
        switch (getItem(idx).type){
            case 0:     // shape file
                // Images are copied before the writer runs, and the result of copying is ignored.
                copyImageFiles(filename, layerIndex);
                state = exportShapefile(filename, layerIndex, false);
                break;

            case 1:     // shape file
                copyImageFiles(filename, layerIndex);
                state = exportShapefile(filename, layerIndex, true);
                break;

            case 3:     // kml
                state = exportTracks(filename, layerIndex);
                break;

            case 2:     // dxf
                if(!BasicConfig.getInstance(null).isCustomEnabled()){
                    copyImageFiles(filename, layerIndex);
                    state = exportLayer(filename, FeatureEditor.getInstance().getLayer(layerIndex));
                }else{
                    // Images are copied for every layer. indexList is reset before each call
                    // because copyImageFiles fills a null selection from the current layer's
                    // record count, and that list would otherwise carry over to the next layer.
                    for (int nIndex = 0; nIndex < source.getEntityCount(); ++nIndex) {
                        indexList = layerIndexSelected;
                        copyImageFiles(filename, nIndex);
                    }
                    // Reset again so exportDxf starts from the caller's selection.
                    indexList = layerIndexSelected;
                    state = exportDxf(filename);
                }
                break;

            case 4:     // dat
                copyImageFiles(filename, layerIndex);
                state = exportPointCsv(filename, layerIndex, false);
                break;

            case 5:     // csv
                if (multiFile){
                    // The multi-file CSV writes a project file plus one file per layer named after
                    // it, such as Roads.csv, inside the folder filename. state is 0 whatever these
                    // writers return.
                    exportHeader(filename + "/" + "工程信息.csv");      // 导出工程信息
                    for (int i = 0; i < source.getEntityCount(); i++){
                        exportAttributes(filename + "/" + source.getLayerName(i) + "." + getItem(idx).extension, i);
                    }
                    state = 0;
                }else{
                    copyImageFiles(filename, layerIndex);
                    state = exportAttributes(filename, layerIndex);
                }
                break;

            // With multiFile set, each feature goes to its own text file. Otherwise control falls
            // through to case 7, where multiFile is also false, so exportCsv runs.
            case 6:
                if (multiFile){
                    state = exportPoints(filename, layerIndex);
                    break;
                }
            case 7:
                if (multiFile){
                    // This branch needs exactly six layers and exports only the first three, one
                    // file per feature.
                    if (source.getEntityCount() != 6)
                        return -1;

                    exportHeader(filename + "/" + "工程信息.csv");      // 导出工程信息
                    for (int i = 0; i < 3; i++){
                        exportEntityAttributes(filename + "/" + source.getLayerName(i) ,getItem(idx).extension, i);
                    }
                    state = 0;

                }else{
                    state = exportCsv(filename, layerIndex);
                }

                break;

            case 9:
                state = exportCsv(filename, layerIndex);
                break;

            case 10:
                state = exportTimestampedCsv(filename, layerIndex);
                break;

            case 11:    // NCN
                state = exportNcn(filename, layerIndex);
                break;

            case 12:    // 一张图数据格式
                state = exportSingleMapTxt(filename, layerIndex);
                break;

            case 13:    // 自定义
                state = exportCustom(filename, layerIndex);
                break;
        }

        return state;
    }
    /**
     * Uses the same row walk as exportCsv, but the header comes from headerNames and the cells
     * follow a longer fixed order. That order is point id, antenna height, north, east, height,
     * longitude, latitude, altitude, then the getHrms, getVrms and getPdop values; positions past
     * 10 stay empty.
     */
    private int exportCustom(String filename, int layerIndex){
        if (source == null || layerIndex < 0 || layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return 1;

        WriterFile writer = new WriterFile();
        writer.createFile(filename);

        if (indexList == null){
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); i++){
                indexList.add(i);
            }
        }

        List<String> columns = new ArrayList<>();
        try{
            for (int i = 0; i < headerNames.length; i++){
                if (headerNames[i].isEmpty())
                    continue;

                columns.add(headerNames[i]);
            }
        }catch (Exception e){
            writer.closeFile();
            return 1;
        }

        // write header
        String line = "";
        for (int i = 0; i < columns.size(); i++){
            // columns holds only entries of headerNames, so i is always within its length here.
            if (headerNames != null && i < headerNames.length) {
                line += (columns.get(i));
                line += ", ";
            }
        }

        if(!line.isEmpty())
            line = line + "\r\n";

        byte[] bytes = null;

        try{
            bytes = line.getBytes("GB2312");
        }catch (UnsupportedEncodingException ignored){
        }

        if (bytes != null && bytes.length > 0){
            writer.writeBytes(bytes, bytes.length);
        }

        int featureSequence = 0;
        for (int indexFeature = 0; indexFeature < indexList.size(); indexFeature++) {
            featureSequence++;
            int featureId = indexList.get(indexFeature);
            if(source.moveToFeature(layerIndex, featureId)){
                int recordIndex = source.indexOfRecord(layerIndex, featureId);
                PointRecord record = new PointRecord();
                if (!source.getPoint(recordIndex, record))
                    continue;

                int vertexSequence = 0;

                while (recordIndex >= 0){
                    line = "";
                    source.getPoint(recordIndex, record);
                    recordIndex = source.nextRecordIndex(layerIndex, featureId);

                    for (int i = 0; i < columns.size(); i++){
                        String item = "";
                        switch(i){
                            case 0:
                                // POINTID
                                vertexSequence++;
                                item = source.getValueText((short)i);
                                if (layerIndex == 0){
                                    if (item.isEmpty())
                                        item = String.valueOf(featureSequence);
                                }else{
                                    if (item.isEmpty())
                                        item = String.format(Locale.ENGLISH,"%d_%d", featureSequence, vertexSequence);
                                    else
                                        item = item + "_" + String.valueOf(vertexSequence);
                                }
                                break;
                            case 1:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getAntennaHeight());
                                break;
                            case 2:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getNorth());
                                break;
                            case 3:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getEast());
                                break;
                            case 4:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getHeight());
                                break;
                            case 5:
                                item = GeoUtils.formatWithMode(record.getLongitude(), 0, 8);
                                break;
                            case 6:
                                item = GeoUtils.formatWithMode(record.getLatitude(), 0, 8);
                                break;
                            case 7:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getAltitude());
                                break;
                            case 8:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getHrms());
                                break;
                            case 9:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getVrms());
                                break;
                            case 10:
                                item = String.format(Locale.ENGLISH, "%.3f", record.getPdop());
                                break;
                            default:
                                break;
                        }
                        line += item;
                        line += ", ";
                    } // write line
                    line += "\r\n";
                    bytes = null;
                    try{
                        bytes = line.getBytes("GB2312");
                    }catch (UnsupportedEncodingException e){
                    }
                    if (bytes != null && bytes.length > 0){
                        writer.writeBytes(bytes, bytes.length);
                    }
                }
            }
        }

        writer.closeFile();

        return 0;
    }

    /**
     * Writes one file per selected feature into the directory filename for type-2 layers, named
     * the same way as in exportSingleMapTxt. Each file lists east and north to four places, one
     * vertex per line, with the first vertex repeated at the end and no header.
     */
    protected int exportPoints(String filename, int layerIndex){
        if (source == null || layerIndex < 0 || layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return 1;

        FieldList fieldList = ProjectManager.getInstance().getDicSvgFile().getFieldList(layerIndex);
        if (fieldList.getType() != 2)
            return 1;

        WriterFile writer = new WriterFile();

        if (indexList == null){
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); i++){
                indexList.add(i);
            }
        }

        for (int indexFeature = 0; indexFeature < indexList.size(); indexFeature++) {
            int featureId = indexList.get(indexFeature);
            if (source.moveToFeature(layerIndex, featureId)){
                String outputFileName = filename + "/" + source.getValueText((short)0) +".txt";
                File file = new File(outputFileName);
                int idx = 0;
                while (file.exists()){
                    outputFileName = filename + "/" + source.getValueText((short)0) +"_" + ++idx + ".txt";
                    file = new File(outputFileName);
                }
                writer.createFile(outputFileName);

                String line = "";

                int recordIndex = source.indexOfRecord(layerIndex, featureId);
                PointRecord record = new PointRecord();
                // No getPoint check comes before this loop. When indexOfRecord is negative the
                // text stays empty, nothing is written and an empty file is left.
                while (recordIndex >= 0){
                    source.getPoint(recordIndex, record);
                    recordIndex = source.nextRecordIndex(layerIndex, featureId);
                    line += String.format(Locale.ENGLISH, "%.4f,%.4f\r\n", record.getEast(), record.getNorth());
                }

                recordIndex = source.indexOfRecord(layerIndex, featureId);
                if (recordIndex >= 0){
                    // 正规面
                    source.getPoint(recordIndex, record);
                    line += String.format(Locale.ENGLISH, "%.4f,%.4f\r\n", record.getEast(), record.getNorth());
                }

                byte[] bytes = null;
                try{
                    bytes = line.getBytes("GB2312");
                }catch (UnsupportedEncodingException e){
                }
                if (bytes != null && bytes.length > 0){
                    writer.writeBytes(bytes, bytes.length);
                }

                writer.closeFile();
            }

        }

        return 0;

    }

    /**
     * Writes one file per reachable selected feature, named filename plus a running number and
     * subFileName, so /out/Parcels with csv gives /out/Parcels1.csv, /out/Parcels2.csv. Plain
     * fields are collected first. Each record-style field then adds a header row and one row per
     * linked record, each prefixed with the plain values gathered so far.
     */
    protected int exportEntityAttributes(String filename, String subFileName, int layerIndex){
        if (source == null || layerIndex < 0 || layerIndex >= source.getEntityCount() || source.getRecordCount(layerIndex) <= 0)
            return 1;

        List<String> nameList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();

        FieldList fieldList = ProjectManager.getInstance().getDicSvgFile().getFieldList(layerIndex);
        for(int i = 0; i < fieldList.getCount(); i++){
            nameList.add(fieldList.getAttribute(i).getName());
        }

        if (indexList == null){
            indexList = new ArrayList<>();
            for (int i = 0; i < source.getRecordCount(layerIndex); i++){
                indexList.add(i);
            }
        }
        int fileIndex = 0;
        for (int indexFeature = 0; indexFeature < indexList.size(); indexFeature++){
            int featureId = indexList.get(indexFeature);

            if(!source.moveToFeature(layerIndex, featureId))
                continue;

            // fileIndex counts only features that moveToFeature reached, so file numbers have no
            // gaps even when the selection has unreachable ids.
            fileIndex++;
            String value;
            valueList.clear();
            // All values are read now, while the cursor is on this feature, because the record
            // loop below moves the cursor to linked features.
            for(int i = 0; i < fieldList.getCount(); i++){
                switch (fieldList.getAttribute(i).getStyle()){
                    case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                        FieldDef fieldDef = new FieldDef();
                        fieldList.fillFieldDef(i, fieldDef);
                        // The format is built from the field's decimal places, so 2 gives "%.2f"
                        // and 3.14159 prints as 3.14.
                        value = String.format(Locale.ENGLISH, "%." +
                                String.format(Locale.ENGLISH, "%d", fieldDef.getDecimalPlaces()) +"f", source.getNumericValue((short) i));
                        break;
                    default:
                        value = source.getValueText((short)i);
                }

                valueList.add(value);
            }

            String outputFileName = filename + fileIndex + "."+subFileName;
            WriterFile writer = new WriterFile();
            writer.createFile(outputFileName);

            String line;
            String nameLists = "";
            String valueLists = "";

            for(int i = 0; i < fieldList.getCount(); i++){
                switch (fieldList.getAttribute(i).getStyle())  {
                    case DDENTITY_ATTRIBUTE_STYLE_RECORD:
                        // A record value is expected as "layer:id|id", so "3:0|4" names features 0
                        // and 4 of layer 3. Anything without exactly one ':' is skipped. A
                        // non-numeric layer or id throws NumberFormatException out of this method.
                        String[] recordVal = valueList.get(i).split(":");
                        if (recordVal.length != 2)
                            continue;

                        String[] recordValueList = recordVal[1].split("\\|");
                        int recordIndex = Integer.valueOf(recordVal[0]);

                        FieldList recordFieldList = ProjectManager.getInstance().getDicSvgFile().getFieldList(recordIndex);
                        // 记录字段的表头接在已输出的字段名之后
                        line = nameLists;
                        // Names are joined by ", " and the last one ends the line, so a prefix
                        // "Name, Area, " plus linked fields Owner and Crop gives "Name, Area,
                        // Owner, Crop".
                        for (int j = 0; j < recordFieldList.getCount(); j++){
                            line += recordFieldList.getAttribute(j).getName();
                            line += (j == recordFieldList.getCount()-1) ? "\r\n" : ", ";
                        }

                        byte[] bytes = null;
                        try{
                            bytes = line.getBytes("GB2312");
                        }catch (UnsupportedEncodingException e){
                        }
                        if (bytes != null && bytes.length > 0){
                            writer.writeBytes(bytes, bytes.length);
                        }

                        for (int j = 0; j < recordValueList.length; j++){
                            int recordId = Integer.valueOf(recordValueList[j]);
                            // Linked ids that cannot be reached are skipped without writing a row.
                            if(source.moveToFeature(recordIndex, recordId)){
                                line = valueLists;
                                for(int k = 0; k < recordFieldList.getCount(); k++){
                                    switch (recordFieldList.getAttribute(k).getStyle())  {
                                        case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                                            FieldDef fieldDef = new FieldDef();
                                            recordFieldList.fillFieldDef(k, fieldDef);
                                            line += String.format(Locale.ENGLISH, "%." +
                                                    String.format(Locale.ENGLISH, "%d", fieldDef.getDecimalPlaces()) +"f",
                                                    source.getNumericValue((short) k));
                                            break;
                                        default:
                                            line += source.getValueText((short)k);
                                            break;
                                    }
                                    line += (k == (recordFieldList.getCount() - 1)) ? "\r\n" : ", ";
                                }

                                bytes = null;
                                try{
                                    bytes = line.getBytes("GB2312");
                                }catch (UnsupportedEncodingException ignored){
                                }
                                if (bytes != null && bytes.length > 0){
                                    writer.writeBytes(bytes, bytes.length);
                                }
                            }
                        }

                        // continue skips the appending below, so record fields never enter the
                        // prefix. Plain fields after the last record field are gathered but never
                        // written, and a feature with no record field leaves an empty file.
                        continue;
                    default:
                        break;
                }


                nameLists += nameList.get(i);
                nameLists += ", ";

                valueLists += valueList.get(i);
                valueLists += ", ";
            }

            writer.closeFile();
        }

        return 0;
    }

    /**
     * 初始化导出格式列表
     * @param formatList 各导出格式的显示名称
     */

    public void initFormats(String[] formatList){
        // Rebuilds items in a fixed order, because export's idx selects by position, not by type.
        // The order is shp, shp, dxf, kml, dat, then type 6 or 5, then types 9, 10, 11, 13 and 12.
        // formatList overrides names by position using indices 0, 1, 2, 4, 5, 7, 8 and 9, and a
        // short array keeps the defaults.
        items.clear();

        ExportOption option;

        option = new ExportOption();
        option.type = 0;
        option.name = "shape file";
        if(formatList.length > 0)
            option.name = formatList[0];
        option.extension = "shp";
        items.add(option);

        option = new ExportOption();
        option.type = 1;
        option.name = "shape file";
        if(formatList.length > 1)
            option.name = formatList[1];
        option.extension = "shp";
        items.add(option);

        option = new ExportOption();
        option.type = 2;
        option.name = "dxf file";
        if(formatList.length > 2)
            option.name = formatList[2];
        option.extension = "dxf";
        items.add(option);

        option = new ExportOption();
        option.type = 3;
        option.name = "Google earth";
        option.extension = "kml";
        items.add(option);

        option = new ExportOption();
        option.type = 4;
        option.name = "DAT(E,N,H) file";
        if(formatList.length > 4)
            option.name = formatList[4];
        option.extension = "dat";
        items.add(option);

        // With custom mode on, the sixth entry is type 6 with enabled set, which export treats as
        // multi-file output; otherwise it is the single-file CSV.
        if (BasicConfig.getInstance(null).isCustomEnabled()) {
            option = new ExportOption();
            option.type = 6;
            option.enabled = true;
            option.name = "中地一张图数据交换格式";
            option.extension = "txt";
        } else {
            option = new ExportOption();
            option.type = 5;
            option.name = "CSV file";
            if(formatList.length > 5)
                option.name = formatList[5];
            option.extension = "csv";
        }
        items.add(option);

        option = new ExportOption();
        option.type = 9;
        option.name = "CSV file";
        if(formatList.length > 7)
            option.name = formatList[7];
        option.extension = "csv";
        items.add(option);

        option = new ExportOption();
        option.type = 10;
        option.name = "CSV file";
        if(formatList.length > 8)
            option.name = formatList[8];
        // Type 10 runs the timestamped writer; its extension is dat even though the default name
        // says CSV.
        option.extension = "dat";
        items.add(option);

        option = new ExportOption();
        option.type = 11;
        option.name = "";
        if(formatList.length > 9)
            option.name = formatList[9];
        option.extension = "NCN";
        items.add(option);

        option = new ExportOption();
        option.type = 13;
        option.name = "自定义";
        option.extension = "txt";
        items.add(option);

        option = new ExportOption();
        option.type = 12;
        // enabled marks multi-file output, but case 12 in export never reads it, and
        // exportSingleMapTxt always writes one file per feature.
        option.enabled = true;
        option.name = "一张图数据格式";
        option.extension = "txt";
        items.add(option);

    }

    /**
     * Must be set before exportCsv runs; a null array makes it return 1.
     */
    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * Must be set before exportCustom runs; a null array makes it return 1.
     */
    public void setHeaderNames(String[] headers) {
        this.headerNames = headers;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }
}
