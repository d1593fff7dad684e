/*
 * Exports a recorded track file from the project's track folder into a GPX, KML or plain-text file
 * in the project's export folder. setLabels must run first to fill the format list; until then
 * getFormatCount is zero and export rejects every index. export checks the index and name, picks
 * an unused output path, then dispatches on the chosen option's type to one of three private
 * writers. Each writer opens the track through TrackFile and creates the output through
 * WriterFile. Each returns 0 on success, 1 when the track cannot be opened or holds no nodes, and
 * 2 when the output file cannot be created.
 */
package com.garnovex.export;

import android.text.TextUtils;

import com.garnovex.project.ProjectManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ExportManager2 {

    /**
     * Filled only by setLabels; a list position is the formatIndex that callers pass to export and
     * getFormat.
     */
    private List<ExportOption> formats = new ArrayList<ExportOption>();
    public static ExportManager2 instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ExportManager2 getInstance() {
        if (instance == null) {
            instance = new ExportManager2();
        }
        return instance;
    }

    /**
     * Returns -1 for an out-of-range index, for a name starting with '.', or for an option type
     * outside 0-2; otherwise returns the chosen writer's code. fileName is a base name without
     * extension, and trackFileName is resolved against the project's track path inside each
     * writer.
     */
    public int export(int formatIndex, String fileName, String trackFileName) {
        String fullPathName = null;
        if(formatIndex < 0  ||  formatIndex >= getFormatCount()  || fileName.length() < 0  ||  fileName.indexOf('.') == 0 ) {
            return -1;
        }
        // The extension comes from the format option, so callers must not append one to fileName.
        fullPathName = ProjectManager.getInstance().getExportPath()+"/"+fileName +"."+getFormat(formatIndex).extension;
        File f = new File(fullPathName);
        int repeatNumber = 0;
        // Appends _1, _2 and so on until a free name is found, so an existing file is never
        // overwritten: with report.gpx and report_1.gpx present, the output becomes report_2.gpx.
        while(f.exists()){
            repeatNumber++;
             fullPathName =  ProjectManager.getInstance().getExportPath()+"/"+fileName +"_"+repeatNumber+"."+getFormat(formatIndex).extension;
             f = new File(fullPathName);
        }

        // Dispatches on the option's type, not on formatIndex; setLabels keeps the two equal (0
        // gpx, 1 kml, 2 txt).
        switch( getFormat(formatIndex).type){
            case 0:
                return exportGpx(fullPathName, trackFileName);
            case 1:
                return exportKml(fullPathName, trackFileName);
            case 2:
                return exportTxt(fullPathName, trackFileName);
        }
        return -1;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..getFormatCount()-1; export checks
     * the range before calling this.
     */
    public ExportOption getFormat(int formatIndex) {
        return formats.get(formatIndex);
    }

    /**
     * Rebuilds the three options in a fixed order. labels supplies display names by position, and
     * a shorter array keeps the built-in English names for the missing entries; for example, a
     * one-element array renames only the GPX option.
     */
    public void setLabels(String[] labels) {
        formats.clear();
        ExportOption option = new ExportOption();
        option.name = "gpx file";
        if (labels.length > 0) {
            option.name = labels[0];
        }
        option.type = 0;
        option.extension = "gpx";
        formats.add(option);

        option = new ExportOption();
        option.type = 1;
        option.name = "kml file";
        if (labels.length > 1) {
            option.name = labels[1];
        }
        option.extension = "kml";
        formats.add(option);

        option = new ExportOption();
        option.type = 2;
        option.name = "txt file";
        if (labels.length > 2) {
            option.name = labels[2];
        }
        option.extension = "txt";
        formats.add(option);
    }

    public int getFormatCount() {
        return formats.size();
    }

    private int exportGpx( String outGPXFileName, String trackFileName){
        com.garnovex.southcxxlib.utility.TrackFile trackFile = null;
        com.garnovex.southcxxlib.utility.WriterFile writerFile = null;

        // The track name used for <name> is the part before the first '.', so trk01.dat gives
        // trk01; a name starting with '.' is kept whole.
        String name = trackFileName;
        if( trackFileName.indexOf('.') > 0){
            name = trackFileName.substring(0, trackFileName.indexOf('.'));
        }

        trackFile  = new com.garnovex.southcxxlib.utility.TrackFile();

        // The size check guarantees at least one node, so the min/max sentinels below are always
        // replaced by real coordinates.
        if(!trackFile.openTrack(ProjectManager.getInstance().getTrackPath() + "/" + trackFileName) || trackFile.getTrackSize() <= 0 ){
            return 1;
        }

        writerFile  = new com.garnovex.southcxxlib.utility.WriterFile();
        if(!writerFile.createFile(outGPXFileName)){
            return 2;
        }

        // Sentinels lie far outside any latitude or longitude range, so the first node sets all
        // four bounds.
        double minLatitude = 10000000000.0;
        double minLongitude = 10000000000.0;
        double maxLatitude = -10000000000.0;
        double maxLongitude = -10000000000.0;
        com.garnovex.southcxxlib.utility.TrackNode tn = null;

        // This first pass only gathers the bounding box, because <bounds> inside <metadata> has to
        // be written before any track point.
        for( int ii = 0; ii < trackFile.getTrackSize(); ++ii){
            tn = trackFile.getTrackNode( ii);
            minLatitude = Math.min( minLatitude, tn.getLatitude());
            minLongitude = Math.min( minLongitude, tn.getLongitude());

            maxLatitude = Math.max( maxLatitude, tn.getLatitude());
            maxLongitude = Math.max( maxLongitude, tn.getLongitude());
        }

        writerFile.writeString(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n") );
        writerFile.writeString(String.format("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"gnss\">\r\n"));

        /////////////////////////////////metadata///////////////////////////////////////////////
       writerFile.writeString(String.format( "\t<metadata>\r\n") );
        // Locale.ENGLISH forces '.' as the decimal separator; a device locale that uses a decimal
        // comma would otherwise produce invalid coordinate numbers.
        writerFile.writeString(String.format(Locale.ENGLISH, "\t\t<bounds minlat=\"%.10f\" minlon=\"%.10f\" maxlat=\"%.10f\" maxlon=\"%.10f\"/>\r\n", minLatitude, minLongitude, maxLatitude, maxLongitude) );
        writerFile.writeString(String.format("\t</metadata>\r\n"));

        /////////////////////////////////trace///////////////////////////////////////////////
        writerFile.writeString(String.format("\t<trk>\r\n"));
        // htmlEncode escapes characters such as & and <, so a track name cannot break the XML
        // structure.
        writerFile.writeString(String.format("\t\t<name>%s</name>\r\n",TextUtils.htmlEncode(name)));
        writerFile.writeString(String.format("\t\t<trkseg>\r\n"));

        // The second pass writes one <trkpt> per node, in stored order, inside a single track
        // segment.
        for( int ii = 0; ii < trackFile.getTrackSize(); ++ii){
            tn = trackFile.getTrackNode( ii);
            writerFile.writeString(String.format(Locale.ENGLISH, "\t\t\t<trkpt lat=\"%.10f\" lon=\"%.10f\">",tn.getLatitude(),tn.getLongitude()));
            writerFile.writeString(String.format(Locale.ENGLISH, "<ele>%.4f</ele>", tn.getAltitude()));

            // Times are rendered in UTC with a trailing Z; getITime is passed to Date as epoch
            // milliseconds.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(new Date(tn.getITime()));
            // Calendar.MONTH is zero-based, hence the +1: January is 0 and is written as 01.
            writerFile.writeString(String.format("<time>%d-%02d-%02dT%02d:%02d:%02dZ</time>",calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
            writerFile.writeString(String.format("</trkpt>\r\n"));
        }

        writerFile.writeString(String.format("\t\t</trkseg>\r\n"));
        writerFile.writeString(String.format("\t</trk>\r\n"));

        writerFile.writeString(String.format("</gpx>\r\n") );

        writerFile.closeFile();
        return 0;
    }

    /**
     * Writes a KML document with one LineString placemark for the whole track, followed by one
     * point placemark per node, all inside a single folder. Its return codes match exportGpx.
     */
    private int exportKml(String outputFileName, String trackFileName){
        com.garnovex.southcxxlib.utility.TrackFile trackFile = null;
        com.garnovex.southcxxlib.utility.WriterFile writerFile = null;
        String  name = trackFileName;
        if( trackFileName.indexOf('.') > 0){
            name = trackFileName.substring(0, trackFileName.indexOf('.'));
        }

        trackFile  = new com.garnovex.southcxxlib.utility.TrackFile();

        if(!trackFile.openTrack(ProjectManager.getInstance().getTrackPath() + "/" + trackFileName) || trackFile.getTrackSize() <= 0 ){
            return 1;
        }

        writerFile  = new com.garnovex.southcxxlib.utility.WriterFile();
        if(!writerFile.createFile(outputFileName)){
            return 2;
        }

        writerFile.writeString(String.format( "%s%s%s%s%s%s%s%s%s","<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n", "<Document>\r\n", "\t<name>",TextUtils.htmlEncode(name),"</name>\r\n", "<Folder>\r\n","\t<name></name>\r\n","\t<open>1</open>\r\n" ));
        writerFile.writeString(String.format("\t<Placemark>\r\n"));
        writerFile.writeString(String.format("\t<name>%s</name>\r\n",TextUtils.htmlEncode(name)));
        // The line color is written as ff followed by 0Xff00ff in hex, giving
        // <color>ffff00ff</color>, with a width of 4.
        writerFile.writeString(String.format("%s%s%s%x%s%s%d%s%s%s","\t<Style>\r\n","\t<LineStyle>\r\n", "\t<color>ff", 0Xff00ff,"</color>\r\n","\t<width>", 4, "</width>\r\n", "\t</LineStyle>\r\n", "\t</Style>\r\n"));
        writerFile.writeString(String.format("%s%s%s%s","\t<LineString>\r\n","\t<tessellate>0</tessellate>\r\n","\t<altitudeMode>clampedToGround</altitudeMode>\r\n","\t<coordinates>\r\n" ));
        com.garnovex.southcxxlib.utility.TrackNode tn = null;
        tn = new com.garnovex.southcxxlib.utility.TrackNode();
        // KML coordinates are written as longitude,latitude,altitude
        for( int ii = 0; ii < trackFile.getTrackSize(); ++ii){
            tn = trackFile.getTrackNode( ii);
            writerFile.writeString(String.format(Locale.ENGLISH, "\t%.10f,%.10f,%.4f\r\n",tn.getLongitude(),tn.getLatitude(),tn.getAltitude()));
        }
        writerFile.writeString(String.format("\t</coordinates>\r\n\t</LineString>\r\n"));
        writerFile.writeString(String.format("\t</Placemark>\r\n" ));

        // Per-node placemarks are named by their 1-based position, so the third node is named 3.
        for( int ii = 0; ii < trackFile.getTrackSize(); ++ii){
            tn = trackFile.getTrackNode( ii);
            writerFile.writeString(String.format("\t<Placemark>\r\n"));
            writerFile.writeString(String.format("\t<name>%d</name>\r\n",ii+1));
            writerFile.writeString(String.format("%s%s%s%s%s%s%s%s%s%s%s","\t<styleUrl>#khStyle</styleUrl>\r\n","\t<Style>\r\n","\t<IconStyle>\r\n", "\t<scale>0.6</scale>\r\n", "\t</IconStyle>\r\n","\t<LabelStyle>\r\n", "\t<scale>1.2</scale>\r\n", "\t</LabelStyle>\r\n", "\t</Style>\r\n", "\t<Point>\r\n", "\t<coordinates>\r\n" ));
            writerFile.writeString(String.format(Locale.ENGLISH, "\t%.10f,%.10f,%.4f\r\n",tn.getLongitude(),tn.getLatitude(),tn.getAltitude()));

            writerFile.writeString(String.format("\t</coordinates>\r\n\t</Point>\r\n"));
            writerFile.writeString(String.format("\t</Placemark>\r\n"));
        }

        writerFile.writeString(String.format("</Folder>\r\n</Document>\r\n</kml>\r\n"));
        writerFile.closeFile();
        return 0;
    }

    /**
     * Writes one line per node as time,latitude,longitude,altitude, with no header row. Its return
     * codes match exportGpx.
     */
    private int exportTxt(String outputFileName, String trackFileName){
        com.garnovex.southcxxlib.utility.TrackFile trackFile = null;
        com.garnovex.southcxxlib.utility.WriterFile writerFile = null;
        trackFile  = new com.garnovex.southcxxlib.utility.TrackFile();
        if(!trackFile.openTrack(ProjectManager.getInstance().getTrackPath() + "/" + trackFileName) || trackFile.getTrackSize() <= 0 ){
            return 1;
        }

        writerFile  = new com.garnovex.southcxxlib.utility.WriterFile();
        if(!writerFile.createFile(outputFileName)){
            return 2;
        }

        com.garnovex.southcxxlib.utility.TrackNode tn = null;
        tn = new com.garnovex.southcxxlib.utility.TrackNode();
        String dataString ;
        for( int ii = 0; ii < trackFile.getTrackSize(); ++ii){
            tn = trackFile.getTrackNode( ii);
            // The time uses SimpleDateFormat in the device's default time zone, unlike the UTC
            // times in GPX. Numbers use Locale.ENGLISH so fields stay comma-separated with '.'
            // decimals.
            dataString =  String.format(Locale.ENGLISH, "%s,%.10f,%.10f,%.4f\r\n",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(tn.getITime())),tn.getLatitude(),tn.getLongitude(),tn.getAltitude());
            byte[] dataBuffer = null;
            try {
                // Each line is encoded to GB2312 bytes and written raw. If that charset is
                // unsupported, the exception is swallowed and dataBuffer stays null, so that line
                // is skipped.
                dataBuffer = dataString.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {

            }
            if(dataBuffer != null && dataBuffer.length > 0){
                writerFile.writeBytes(dataBuffer,dataBuffer.length);
            }
        }

        writerFile.closeFile();

        return 0;
    }
}
