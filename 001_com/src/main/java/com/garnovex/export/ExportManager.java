/*
 * Writes the points of the current point layer to files in several export formats, chosen by an
 * index into a list of format options built by initDefaultFormats. exportByFormat is the entry
 * point: it takes the layer's point source, stores the caller's index list, works out the output
 * folder and base name, and dispatches on the option's type code to one writer. The text writers
 * shown here share one loop: when the index list is null it becomes every record index, then each
 * index is moved to, resolved to a point record, formatted as one CRLF-terminated line, encoded as
 * GB2312 and written. Writers return 1 when there is no source or the header is bad and 0 after
 * writing; exportByFormat returns -1 when it rejects the request or meets a type code it does not
 * handle.
 */
package com.garnovex.export;


import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.ActivationConfig;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.utility.WriterFile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the export format options and the shared point source and index list, which it inherits
 * and uses across its writers.
 */
public class ExportManager extends BaseExporter {

    /**
     * Column titles for the user-defined format, looked up by field index when the header row is
     * built; while null, no header row is written.
     */
    private String[] formatNames = null;

    public static ExportManager instance = null;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static ExportManager getInstance() {
        if(instance == null) {
            instance = new ExportManager();
        }
        return instance;
    }

    /**
     * Writes one space-separated line per point: value text 0, east, north and height to three
     * decimals, then value text 1. For example, east 512.34567 is written as 512.346.
     */
    private int exportPlainText(String fileName){
        int result = 1;
        if(source == null){
            return result;
        }
        result = 0;
        WriterFile writer = new WriterFile();
        writer.createFile(fileName);
        // With no selection, every record of layer 0 is exported in record order. The filled list
        // stays in the field until exportByFormat replaces it on its next call.
        if(indexList == null) {
            indexList = new ArrayList<Integer>();
            for(int i = 0; i < source.getRecordCount(0); i++){
                indexList.add(i);
            }
        }
        for(int i = 0; i < indexList.size(); i++){
            int pointIndex = indexList.get(i);
            if(source.moveToFeature(0, pointIndex)){
                int objectIndex = source.indexOfRecord(0, pointIndex);
                PointRecord pointRecord = new PointRecord();
                if(source.getPoint(objectIndex, pointRecord)) {
                    // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale
                    // is, so the columns still split cleanly on spaces.
                    String line = String.format(Locale.ENGLISH, "%s %.3f %.3f %.3f %s",
                            source.getValueText((short) 0), pointRecord.getEast(), pointRecord.getNorth(), pointRecord.getHeight(), source.getValueText((short) 1));
                    line = line + "\r\n";
                    byte[] bytes = null;
                    try {
                        bytes = line.getBytes("GB2312");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (bytes != null && bytes.length > 0) {
                        writer.writeBytes(bytes, bytes.length);
                    }
                }
            }
        }
        writer.closeFile();

        return result;
    }

    /**
     * Returns -1 for an out-of-range format index or a file name that starts with '.', and for
     * type codes the switch below does not handle. Otherwise it returns the chosen writer's
     * result.
     */
    public int exportByFormat(int formatIndex, String fileName, List<Integer> indexList) {
        int result = -1;

        // The source is refreshed on every call, before validation, so later writers always read
        // the layer's current point file.
        source = PointLayerManager.getInstance().getDicFile();
        if(formatIndex < 0 || formatIndex >= getCount() || fileName.length() < 0 || fileName.indexOf('.') == 0){
            return result;
        }
        // Replaces the selection left by any earlier call; passing null makes each writer export
        // every record.
        this.indexList = indexList;

        String exportFolder = ProjectManager.getInstance().getExportPath();
        // Stake point options (type 6) default to the stakeout folder instead of the general
        // export folder.
        if (getItem(formatIndex).type == 6) {
            exportFolder = ProjectManager.getInstance().getStakeoutPath();
        }

        // A name containing '/' carries its own folder. For example, dir/sub/points.csv gives
        // folder dir/sub and base name points. A name without '/' uses the default folder and is
        // kept whole as the base name, extension included.
        String configPointSaveFolder = exportFolder;
        if(fileName.indexOf("/") >= 0){
            configPointSaveFolder = fileName.substring(0, fileName.lastIndexOf('/'));
        }
        String configPointBaseName = fileName;
        if(fileName.indexOf("/") >= 0){
            configPointBaseName = fileName.substring(fileName.lastIndexOf('/') + 1);
            if(configPointBaseName.lastIndexOf('.') >= 0){
                configPointBaseName = configPointBaseName.substring(0, configPointBaseName.lastIndexOf('.'));
            }
        }

        // The folder, the base name and the option itself are passed together, so the final path
        // also depends on the chosen format's settings.
        String configPointFileName = buildOutputPath(configPointSaveFolder, configPointBaseName, getItem(formatIndex));

        // initDefaultFormats only registers types -1, 2, 3, 4, 6 and 8, so cases 0, 1, 5 and 7 are
        // reached only if the option list is changed elsewhere.
        switch (getItem(formatIndex).type) {
            case -1:
                result = exportFields(configPointFileName, getItem(formatIndex).header, getItem(formatIndex).scale, getItem(formatIndex).mode);
                break;
            case 0:
                result = exportShapefile(configPointFileName, 0, false);
                break;
            case 1:
                result = exportShapefile(configPointFileName, 0, true);
                break;
            case 2:
                result = exportLayer(configPointFileName, PointLayerManager.getInstance().getPointLayer());
                break;
            case 3:
                result = exportTracks(configPointFileName, 0);
                break;
            case 4:
                result = exportPointCsv(configPointFileName, 0, false);
                break;
            case 5:
                result = exportFullPoints(configPointFileName);
                break;
            case 6:
                result = exportCurveData(configPointFileName, 0);
                break;
            case 7:
                result = exportDatRecords(configPointFileName);
                break;
            case 8:
                result = exportPlainText(configPointFileName);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Writes user-chosen columns in the order given by header, a comma-separated list of field
     * numbers such as "0,2,3". When separatorMode is 1 the columns are joined by spaces, and any
     * other mode joins them by commas. Latitude and longitude are formatted with the given scale.
     */
    public int exportFields(String fileName, String header, int scale, int separatorMode) {
        int result = 1;
        // An empty header gives result 1 before any file is created.
        if(source == null || header.length() <= 0){
            return result;
        }
        result = 0;
        WriterFile writer = new WriterFile();
        writer.createFile(fileName);
        if(indexList == null) {
            indexList = new ArrayList<Integer>();
            for(int i = 0; i < source.getRecordCount(0); i++){
                indexList.add(i);
            }
        }

        // Empty tokens are skipped, so "0,,2" yields fields 0 and 2. A token that is not an
        // integer aborts the export with 1, after the output file has already been created.
        ArrayList<Integer> fieldList = new ArrayList<Integer>();
        try {
            String[] fieldNames = header.split(",");
            for (int i = 0; i < fieldNames.length; i++) {
                if (!fieldNames[i].isEmpty()) {
                    fieldList.add(Integer.valueOf(fieldNames[i]));
                }
            }
        }catch (Exception ex){
            writer.closeFile();
            return 1;
        }

        // Field numbers with no entry in formatNames add nothing to the header row, and the row is
        // left out entirely when no number matches.
        String headerLine = "";
        for (int j = 0; j < fieldList.size(); j++) {
            int fieldIndex = 0;
            fieldIndex = fieldList.get(j);
            if(formatNames != null && fieldIndex < formatNames.length) {
                if(j == 0) {
                    headerLine = formatNames[fieldIndex];
                }else {
                    if(separatorMode == 1){
                        headerLine += " ";
                    }else{
                        headerLine += ",";
                    }
                    headerLine += formatNames[fieldIndex];
                }
            }
        }
        if(headerLine.isEmpty() == false) {
            headerLine = headerLine + "\r\n";

            byte[] bytes = null;
            try {
                bytes = headerLine.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
            }
            if (bytes != null && bytes.length > 0) {
                writer.writeBytes(bytes, bytes.length);
            }
        }
        // Each selected point that can be moved to and read yields one data row. Points that fail
        // either step are skipped without a placeholder row.
        for (int i = 0; i < indexList.size(); i++) {
            int pointIndex = indexList.get(i);
            if(source.moveToFeature(0, pointIndex)){
                int objectIndex = source.indexOfRecord(0, pointIndex);
                PointRecord pointRecord = new PointRecord();
                if(source.getPoint(objectIndex, pointRecord)) {
                    String line = "";
                    for (int j = 0; j < fieldList.size(); j++) {
                        int fieldIndex = fieldList.get(j);
                        String value = "";
                        // Fields 0 and 1 come from the source's value texts, and fields 2 to 19
                        // come from the point record. Any other field number gives an empty
                        // column, which still takes a separator.
                        switch (fieldIndex) {
                            case 0:
                            case 1:
                                value = source.getValueText((short) fieldIndex);
                                break;
                            case 2:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getNorth());
                                break;
                            case 3:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getEast());
                                break;
                            case 4:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getHeight());
                                break;
                            case 5:
                                value = GeoUtils.formatWithMode(pointRecord.getLatitude(), scale, 8);
                                break;
                            case 6:
                                value = GeoUtils.formatWithMode(pointRecord.getLongitude(), scale, 8);
                                break;
                            case 7:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getAltitude());
                                break;
                            case 8:
                                // Date and time are zero-padded. For example, a date of 2024,
                                // month 3, day 7 at 9:05:02 becomes 2024-03-07 09:05:02.
                                value = String.format("%d-%02d-%02d %02d:%02d:%02d", pointRecord.getDate().getYear(), pointRecord.getDate().getMonth(), pointRecord.getDate().getDay(), pointRecord.getTime().getHour(), pointRecord.getTime().getMinute(), pointRecord.getTime().getSecond());
                                break;
                            case 9:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getHrms());
                                break;
                            case 10:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getVrms());
                                break;
                            case 11:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getPdop());
                                break;
                            case 12:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getHdop());
                                break;
                            case 13:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getVdop());
                                break;
                            case 14:
                                value = String.format(Locale.ENGLISH, "%.3f", pointRecord.getAntennaHeight());
                                break;
                            case 15:
                                // The numeric solution status is turned into a display name by
                                // ActivationConfig rather than written as a number.
                                value = ActivationConfig.getInstance().getStatusName(pointRecord.getSolutionStatus());
                                break;
                            case 16:
                                value = String.format("%d", pointRecord.getSatelliteCount());
                                break;
                            case 17:
                                value = String.format("%d", pointRecord.getTrackedSatelliteCount());
                                break;
                            case 18:
                                value = String.format(Locale.ENGLISH, GeoUtils.format4Decimals, pointRecord.getTiltAngle());
                                break;
                            case 19:
                                value = String.format(Locale.ENGLISH, GeoUtils.format4Decimals, pointRecord.getTiltDirection());
                                break;
                            default:
                                break;
                        }
                        // The separator goes before every column except the first, so a row never
                        // starts or ends with a separator.
                        if (j == 0) {
                            line = value;
                        } else {
                            if(separatorMode == 1){
                                line += " ";
                            }else{
                                line += ",";
                            }
                        line += value;
                        }
                    }
                    line = line + "\r\n";

                    byte[] bytes = null;
                    try {
                        bytes = line.getBytes("GB2312");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (bytes != null && bytes.length > 0) {
                        writer.writeBytes(bytes, bytes.length);
                    }
                }
            }
        }
        writer.closeFile();

        return result;
    }

    /**
     * Rebuilds the option list from scratch, so indexes into it change only here or when
     * saveCustomFormat replaces an entry. csvNames overrides the display names by position, at
     * indexes 2, 4, 6 and 7, and only when the array is long enough.
     */
    public void initDefaultFormats(String[] csvNames){
        items.clear();

        ExportOption customFormat = new ExportOption();
        customFormat.type = -1;
        customFormat.name = "User-defined";
        customFormat.extension = "csv";
        customFormat.header = "0,1,2,3,4,5,6,7,8";
        // The stored description has five '|'-separated parts, in the layout saveCustomFormat
        // writes: name, extension, header, scale and mode. Any other part count keeps the
        // defaults, which export fields 0 to 8 as csv.
        String formatDescription = BasicConfig.getInstance(null).getCustomFormatDescription();
        String[] infos = formatDescription.split("\\|");
        if( infos != null && infos.length == 5 ){
            customFormat.name = infos[0];
            customFormat.extension = infos[1];
            customFormat.header = infos[2];
            // A non-numeric scale or mode part throws here, and the exception is not caught in
            // this method.
            customFormat.scale = Integer.valueOf(infos[3]);
            customFormat.mode = Integer.valueOf(infos[4]);

            // In space mode the header may be stored with spaces. They are turned into commas
            // because exportFields always splits the header on commas.
            if(customFormat.mode == 1){
                customFormat.header = customFormat.header.replace(' ', ',');
            }
        }
        // The user-defined option is added first, so it sits at index 0 of the list.
        items.add(customFormat);

        ExportOption dxfFormat = new ExportOption();
        dxfFormat.type = 2;
        dxfFormat.name = "dxf file";
        if(csvNames.length > 2){
            dxfFormat.name = csvNames[2];
        }
        dxfFormat.extension = "dxf";
        items.add(dxfFormat);

        ExportOption kmlFormat = new ExportOption();
        kmlFormat.type = 3;
        kmlFormat.name = "Google earth";
        kmlFormat.extension = "kml";
        items.add(kmlFormat);

        ExportOption datFormat = new ExportOption();
        datFormat.type = 4;
        datFormat.name = "DAT(E,N,H) file";
        if(csvNames.length > 4){
            datFormat.name = csvNames[4];
        }
        datFormat.extension = "dat";
        items.add(datFormat);

        ExportOption stakeFormat = new ExportOption();
        stakeFormat.type = 6;
        stakeFormat.name = "Stake point file";
        if(csvNames.length > 6){
            stakeFormat.name = csvNames[6];
        }
        stakeFormat.extension = "skp";
        items.add(stakeFormat);

        ExportOption ncnFormat = new ExportOption();
        ncnFormat.type = 8;
        ncnFormat.name = "NCN Format";
        if(csvNames.length > 7){
            ncnFormat.name = csvNames[7];
        }
        ncnFormat.extension = "NCN";
        items.add(ncnFormat);
    }

    /**
     * Replaces a user-defined entry, persists it, and returns false without changing anything if
     * the target or the new item is not type -1 or if name, extension or header is empty.
     */
    public boolean saveCustomFormat(int index, ExportOption item){
        if(items.get(index).type != -1 || item.type != -1 || item.name.isEmpty() || item.extension.isEmpty() || item.header.isEmpty() ){
            return false;
        }
        String formatDescription = String.format("%s|%s|%s|%d|%d",
                item.name, item.extension, item.header, item.scale, item.mode);
        // Splitting the joined text again detects a '|' inside name, extension or header. For
        // example, the name "A|B" produces six parts, and the method rejects it because that
        // description could not be read back by initDefaultFormats.
        String[] infos = formatDescription.split("\\|");
        if( infos.length != 5 ){
            return false;
        }
        // The configuration is written before the in-memory list, so the next call to
        // initDefaultFormats restores this same entry.
        BasicConfig.getInstance(null).setCustomFormatDescription(formatDescription);
        items.set(index, item);
        return true;
    }

    /**
     * Stores the caller's array as it is, and exportFields reads it at export time.
     */
    public void setFormatNames(String[] formatNames) {
        this.formatNames = formatNames;
    }

    public String[] getFormatNames() {
        return formatNames;
    }

    /**
     * Writes one comma-terminated line per point with latitude and longitude to nine decimals, an
     * integer type code, accuracy and satellite values, and start and end timestamps. Several
     * columns are fixed zeros.
     */
    public int exportDatRecords(String fileName) {
        int result = 1;
        if(source == null){
            return result;
        }
        result = 0;
        WriterFile writer = new WriterFile();
        writer.createFile(fileName);
        if(indexList == null) {
            indexList = new ArrayList<Integer>();
            for(int i = 0; i < source.getRecordCount(0); i++){
                indexList.add(i);
            }
        }
        for(int i = 0; i < indexList.size(); i++){
            int pointIndex = indexList.get(i);
            if(source.moveToFeature(0, pointIndex)){
                int objectIndex = source.indexOfRecord(0, pointIndex);
                PointRecord pointRecord = new PointRecord();
                if(source.getPoint(objectIndex, pointRecord)) {

                    int year = pointRecord.getDate().getYear();
                    short month = pointRecord.getDate().getMonth();
                    int day = pointRecord.getDate().getDay();

                    int hour = pointRecord.getTime().getHour();
                    int minute = pointRecord.getTime().getMinute();
                    int second = pointRecord.getTime().getSecond();

                    // map the solution type to the type code written to the file
                    int type=0;
                    // Statuses 2 and 3 both map to 6, and any status outside 1 to 5 maps to 0.
                    int solutionType = pointRecord.getSolutionStatus();
                    switch (solutionType) {
                        case 1:
                            type = 5;
                            break;
                        case 2:
                            type = 6;
                            break;
                        case 3:
                            type = 6;
                            break;
                        case 4:
                            type = 10;
                            break;
                        case 5:
                            type = 9;
                            break;
                        default:
                            type = 0;
                            break;
                    }

                    // Timestamps are written as digits with no separators, such as 20240307090502.
                    String startTime = String.format("%d%02d%02d%02d%02d%02d", year, month, day, hour,minute, second);

                    // The end time is the start plus one second for each epoch after the first.
                    // For example, second 58 with 5 epochs becomes 62, which is written as second
                    // 2 of the next minute.
                    if (pointRecord.getEpochCount()>1)
                    {
                        second = second+(pointRecord.getEpochCount()-1);
                        while (second>= 60)
                        {
                            second = second-60;
                            minute += 1;
                        }
                        // A minute that was 59 can reach 60 after the carry, so it rolls into the
                        // hour here.
                        while (minute >= 60)
                        {
                            minute = minute-60;
                            hour += 1;
                        }
                        // One subtraction is enough for the hour, since the carries above raise it
                        // by at most a few hours. Only the day is increased on rollover, while
                        // month and year stay as read.
                        if(hour>=24)
                        {
                            hour -= 24;
                            day += 1;
                        }
                    }

                    String endTime = String.format("%d%02d%02d%02d%02d%02d", year, month, day, hour,minute, second);

                    // The trailing '%.3f,' leaves a comma at the end of each line, before the
                    // CRLF.
                    String line = String.format(Locale.ENGLISH, "%s,%.9f,%.9f,%.3f,%s,%.3f,%d,%.3f,%.3f,%d,%.3f,%s,%s,%d,%.3f,%d,%d,%d,%d,%.3f,",
                            source.getValueText((short) 0), pointRecord.getLatitude(), pointRecord.getLongitude(), pointRecord.getAltitude(), source.getValueText((short) 1), pointRecord.getAntennaHeight(), type, pointRecord.getHrms(), pointRecord.getVrms(), pointRecord.getSatelliteCount(), pointRecord.getHdop(), startTime, endTime, 0,(double) 0,pointRecord.getEpochCount(),0,0,0,(double)0);

                    line = line + "\r\n";
                    byte[] bytes = null;
                    try {
                        bytes = line.getBytes("GB2312");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (bytes != null && bytes.length > 0) {
                        writer.writeBytes(bytes, bytes.length);
                    }
                }
            }
        }
        writer.closeFile();

        return result;
    }
}
