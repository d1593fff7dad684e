/*
 * Keeps the list of track files in the project's track folder and the single track being recorded.
 * The singleton scans the folder once, when first created. setVisible loads an item's points, and
 * remarks from its .Remark file, on demand, converting geodetic to grid coordinates for the line
 * that draw paints. Recording runs createTrack, then addPoint and addRemark, which write to
 * trackFile and remarkFile and extend the shown line. It ends with close, which also drops
 * remarkFile so the next recording opens its own. importTrack turns a GPX file into a new .track
 * file, and listGpxFiles offers candidates for it.
 */
package com.garnovex.track;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.garnovex.basiccommon.FileUtil;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.DrawLine;
import com.garnovex.draw.LineStyle;
import com.garnovex.draw.SymbolManager;
import com.garnovex.draw.TextSymbol;
import com.garnovex.draw.Vertex;
import com.garnovex.fileimport.MediaScannerNotifier;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.utility.TrackFile;
import com.garnovex.southcxxlib.utility.TrackNode;
import com.garnovex.southcxxlib.utility.TrackRemarkFile;
import com.garnovex.southcxxlib.utility.TrackRemarkNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/*
  * 轨迹管理
 *
 */
public class TrackManager {
    private static TrackManager instance;
    /**
     * Last node passed to addPoint; createTrack resets it to null.
     */
    TrackNode lastPoint = null;

    /**
     * Writer for the track currently being recorded.
     */
    TrackFile trackFile = new TrackFile();
    /**
     * Created by addRemark on the first remark of a recording; close clears it.
     */
    TrackRemarkFile remarkFile = null;
    /**
     * Index in records of the track being recorded, -1 when nothing is recording; deleteTrack
     * shifts it when an earlier item is removed.
     */
    int currentIndex = -1;

    private List<TrackItem> records = new ArrayList<TrackItem>();

    /**
     * records is filled from the folder only here, on first creation; later entries arrive only
     * through createTrack and importTrack.
     */
    public static TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
            instance.loadTracks();
        }

        return instance;
    }

    /**
     * Converts the GPX file importGpxName, inside the track folder, into a new track file at the
     * full path importName. Every trkpt of every trkseg of every trk is written in document order
     * into that one file. Returns false when parsing fails, there is no trk, or the track file
     * cannot be created.
     */
    private boolean importGpx(String importGpxName, String importName) {
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ex) {
            // 解析器不支持时保持默认设置
        }
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception ex) {
            return false;
        }
        File file = new File(ProjectManager.getInstance().getTrackPath(), importGpxName);

        Document doc = null;
        try {
            file.createNewFile();
            doc = builder.parse(file);
        } catch (SAXException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
        Element root = doc.getDocumentElement();

        // Without any trk there is nothing to import, and no track file is created.
        NodeList trackList = root.getElementsByTagName("trk");

        if (trackList.getLength() <= 0) {
            return false;
        }

        // A local writer, separate from the recording writer in the field, so an import leaves any
        // recording in progress untouched.
        TrackFile trackFile = new TrackFile();
        if (!trackFile.createTrack(importName)) {
            return false;
        }

        try {
        for (int track = 0; track < trackList.getLength(); ++track) {
            Element trackItem = (Element) trackList.item(track);
            NodeList nameNodeList = trackItem.getElementsByTagName("name");

            if (nameNodeList.getLength() == 1) {
                Node nameNode = nameNodeList.item(0);
                Text nodeText = (Text) nameNode.getFirstChild();
                String name = nodeText.getNodeValue();
            }

            NodeList segmentList = trackItem.getElementsByTagName("trkseg");
            for (int segmentIndex = 0; segmentIndex < segmentList.getLength(); ++segmentIndex) {
                NodeList pointItems = ((Element) segmentList.item(segmentIndex)).getElementsByTagName("trkpt");

                for (int pointIndex = 0; pointIndex < pointItems.getLength();++pointIndex) {
                    Element pointItem = (Element) pointItems.item(pointIndex);

                    TrackNode node = new TrackNode();
                    // A malformed lat or lon makes Double.valueOf throw NumberFormatException,
                    // which aborts the whole import below.
                    node.setLatitude(Double.valueOf(pointItem.getAttribute("lat")));
                    node.setLongitude(Double.valueOf(pointItem.getAttribute("lon")));
                    // Defaults for values GPX may not supply; a single ele child overrides the
                    // altitude and a single time child the time, while azimuth and velocity stay
                    // zero.
                    node.setAltitude(0.0);
                    node.setAzimuth(0.0F);
                    node.setITime(0L);
                    node.setVelocity(0.0F);

                    NodeList child = pointItem.getElementsByTagName("ele");

                    if (child.getLength() == 1) {
                        Node nodeChild = child.item(0);
                        Text nodechildText = (Text) nodeChild.getFirstChild();
                        String value = nodechildText.getNodeValue();

                        node.setAltitude(Double.valueOf(value));
                    }

                    child = pointItem.getElementsByTagName("time");
                    if (child.getLength() == 1) {
                        Node nodeChild = child.item(0);
                        Text nodechildText = (Text) nodeChild.getFirstChild();
                        String value = nodechildText.getNodeValue();

                        // Only timestamps shaped as date, 'T', time, 'Z' are used: the date is
                        // split on '-' into year, month and day, the time on ':' into hour, minute
                        // and second. Other shapes leave the time at 0, and seconds with a
                        // fraction make Integer.valueOf throw, aborting the import.
                        if (value.length() > 10 && value.indexOf('T') > 0 && value.indexOf('Z') > 0) {
                            String dateString = value.substring(0, value.indexOf('T'));
                            String dateSplit[] = dateString.split("-");

                            String timeString = value.substring(value.indexOf('T') + 1, value.indexOf('Z'));
                            String timeSplit[] = timeString.split(":");
                            if (dateSplit.length == 3 && timeSplit.length == 3) {
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                calendar.clear();
                                // Calendar的月份从0开始
                                calendar.set(Integer.valueOf(dateSplit[0]), Integer.valueOf(dateSplit[1]) - 1,
                                        Integer.valueOf(dateSplit[2]), Integer.valueOf(timeSplit[0]), Integer.valueOf(timeSplit[1]), Integer.valueOf(timeSplit[2]));

                                // Stored as milliseconds since the epoch, read in UTC.
                                node.setITime(calendar.getTime().getTime());
                            }
                        }
                    }

                    trackFile.writeTrackNode(node);
                }
            }
        }
        } catch (NumberFormatException e) {
            // A bad number ends the import: the partly written file at importName is closed and
            // deleted.
            e.printStackTrace();
            trackFile.close();
            new File(importName).delete();
            return false;
        }

        trackFile.close();
        return true;
    }

    /**
     * Succeeds only if the named file in the track folder parses as XML; its content is not
     * examined and nothing is written to importName.
     */
    private boolean validateXml(String importKmlName, String importName) {
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ex) {
            // 解析器不支持时保持默认设置
        }
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception ex) {
            return false;
        }
        File file = new File(ProjectManager.getInstance().getTrackPath(), importKmlName);

        Document doc = null;
        try {
            file.createNewFile();
            doc = builder.parse(file);
        } catch (SAXException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Takes a full path and accepts the file only if it parses, has at least one trk, and its
     * first trk has at least one trkseg.
     */
    private boolean isValidGpx(String filename) {
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ex) {
            // 解析器不支持时保持默认设置
        }
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception ex) {
            return false;
        }
        File file = new File(filename);

        Document doc = null;
        try {
            file.createNewFile();
            doc = builder.parse(file);
        } catch (SAXException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
        Element root = doc.getDocumentElement();

        NodeList trackList = root.getElementsByTagName("trk");
        if (trackList.getLength() <= 0) {
            return false;
        }

        if (trackList.getLength() > 0) {
            Element trackItem = (Element) trackList.item(0);
            NodeList nameNodeList = trackItem.getElementsByTagName("name");

            if (nameNodeList.getLength() == 1) {
                Node nameNode = nameNodeList.item(0);
                Text nodeText = (Text) nameNode.getFirstChild();
                String name = nodeText.getNodeValue();
            }

            NodeList segmentList = trackItem.getElementsByTagName("trkseg");
            if (segmentList.getLength() <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a grid-coordinate line from the first trkseg of the first trk only, using altitude 0
     * for every point. Returns null if the file does not parse or has no trk, and an empty line if
     * that trk has no trkseg.
     */
    private DrawLine loadGpxTrack(String filename) {
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE，防止外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ex) {
            // 解析器不支持时保持默认设置
        }
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception ex) {
            return null;
        }
        File file = new File(filename);

        Document doc = null;
        try {
            file.createNewFile();
            doc = builder.parse(file);
        } catch (SAXException e) {
            e.printStackTrace();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }
        Element root = doc.getDocumentElement();

        NodeList trackList = root.getElementsByTagName("trk");
        if (trackList.getLength() <= 0) {
            return null;
        }

        DrawLine line = null;
        if (trackList.getLength() > 0) {
            Element trackItem = (Element) trackList.item(0);

            line = new DrawLine(-1);
            NodeList nameNodeList = trackItem.getElementsByTagName("name");

            if (nameNodeList.getLength() == 1) {
                Node nameNode = nameNodeList.item(0);
                Text nodeText = (Text) nameNode.getFirstChild();
                String name = nodeText.getNodeValue();
            }

            NodeList segmentList = trackItem.getElementsByTagName("trkseg");
            if (segmentList.getLength() > 0) {
                NodeList pointItems = ((Element) segmentList.item(0)).getElementsByTagName("trkpt");

                double[] x = new double[1];
                double[] y = new double[1];
                double[] z = new double[1];
                for (int pointIndex = 0; pointIndex < pointItems.getLength();++pointIndex) {
                    Element pointItem = (Element) pointItems.item(pointIndex);

                    // x, y and z are single-slot out-parameters of the project transform, reused
                    // for every point.
                    ProjectManager.getInstance().getCoordTransform().geodeticToGrid(Double.valueOf(pointItem.getAttribute("lat")), Double.valueOf(pointItem.getAttribute("lon")), 0.0, x, y, z);

                    Vertex vertex = new Vertex();
                    vertex.x = x[0];
                    vertex.y = y[0];

                    line.addVertex(vertex);
                }
            }
        }
        return line;
    }

    /**
     * Keeps each listed file that TrackFile can open as a kind 0 item, hidden and without geometry
     * until setVisible loads it.
     */
    private void loadTracks() {
        Log.e("track", ProjectManager.getInstance().getTrackPath());
        File[] files = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getTrackPath(), "track");
        Log.e("track", "" + files.length);
        TrackFile trackFile = new TrackFile();

        for (int index = 0; index < files.length; ++index) {
            if (trackFile.openTrack(ProjectManager.getInstance().getTrackPath() + "/" + files[index].getName()) == true) {
                Log.e("track", "open ok");
                TrackItem item = new TrackItem();
                item.kind = 0;
                item.fileName = files[index].getName();
                records.add(item);
            }
        }
    }

    public TrackItem getRecord(int index) {
        if (index < 0 || index >= records.size()) {
            return null;
        }

        return records.get(index);
    }

    /**
     * For each visible item with at least two vertices, draws the line with polyline symbol 1. It
     * then takes each remark's geodetic position through grid to screen, draws its photo and text
     * there, and finally draws a marker with point symbol 11 at every remark position, on top.
     */
    public void draw(Canvas canvas) {
        String imagPath = null;
        for (int index = 0; index < records.size(); ++index) {
            TrackItem item = records.get(index);

            if (item.visible != true || item.line == null) {
                continue;
            }

            double points[] = item.line.toCoordinateArray();

            // Fewer than four values means fewer than two vertices, so there is no segment.
            if (points.length < 4) {
                continue;
            }

            float[] screenPoints = MapViewport.getInstance().worldToScreen(points);
            SymbolManager.getInstance().getPolylineSymbol(1).draw(canvas, screenPoints);

            if (item.remarks != null && item.remarks.size() > 0) {
                double x[] = new double[1];
                double y[] = new double[1];
                double z[] = new double[1];

                float screenX[] = new float[1];
                float screenY[] = new float[1];
                LineStyle style = SymbolManager.getInstance().getPointSymbol(11);
                float[] remarkPoints = new float[item.remarks.size() * 2];
                TextSymbol textSymbol = new TextSymbol();

                imagPath = ProjectManager.getInstance().getTrackPath() + "/img/";

                for (int i = 0; i < item.remarks.size(); ++i) {
                    TrackRemarkNode node = item.remarks.get(i);

                    ProjectManager.getInstance().getCoordTransform().geodeticToGrid(node.getLatitude(), node.getLongitude(), node.getAltitude(), x, y, z);

                    MapViewport.getInstance().worldToScreenPoint(x[0], y[0], screenX, screenY);

                    remarkPoints[i * 2 + 0] = screenX[0];
                    remarkPoints[i * 2 + 1] = screenY[0];

                    // Values of four characters or fewer count as no photo; otherwise the text
                    // before the first ';' is loaded as an image from the img subfolder of the
                    // track folder.
                    String fileName = node.getPhoto();
                    if (fileName.length() > 4) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagPath + fileName.substring(0, fileName.indexOf(';')));

                        if (bitmap != null) {
                            // Centred horizontally with its bottom edge on the point, so the image
                            // sits just above it.
                            canvas.drawBitmap(bitmap, screenX[0] - bitmap.getWidth() / 2, screenY[0] - bitmap.getHeight(), new Paint());
                        }
                    }

                    textSymbol.drawText(canvas, node.getRemark(), screenX[0], screenY[0], false);
                }

                style.draw(canvas, remarkPoints);
            }
        }
    }

    /**
     * Returns false only for an index out of range; a call that does not change visibility returns
     * true and does nothing. Showing rereads the data from disk each time, while hiding drops the
     * line but keeps the remark list.
     */
    public boolean setVisible(int index, boolean visible) {
        if (index < 0 || index >= records.size()) {
            return false;
        }

        TrackItem item = records.get(index);

        if (visible != item.visible) {
            item.visible = visible;

            if (visible) {
                // kind 0 is read as a native track file with an optional remark file, and kind 1
                // as a GPX file; any other kind cannot be shown, so visible is reset.
                switch (item.kind) {
                    case 0:
                        TrackFile file = new TrackFile();
                        item.line = new DrawLine(-1);
                        file.openTrack(ProjectManager.getInstance().getTrackPath() + "/" + item.fileName);

                        TrackNode trackNode = new TrackNode();

                        double x[] = new double[1];
                        double y[] = new double[1];
                        double z[] = new double[1];

                        for (int trackIndex = 0; trackIndex < file.getTrackSize(); ++trackIndex) {
                            trackNode = file.getTrackNode(trackIndex);

                            ProjectManager.getInstance().getCoordTransform().geodeticToGrid(trackNode.getLatitude(), trackNode.getLongitude(), trackNode.getAltitude(), x, y, z);

                            Vertex vertex = new Vertex();
                            vertex.x = x[0];
                            vertex.y = y[0];

                            item.line.addVertex(vertex);
                        }

                        TrackRemarkFile remarkFile = new TrackRemarkFile();
                        // The remark file takes the track file's name up to its first '.', plus
                        // .Remark, so walk_1.track pairs with walk_1.Remark. If that file cannot
                        // be opened, the item's remarks stay as they were.
                        if (remarkFile.openTrackRemark(ProjectManager.getInstance().getTrackPath() + "/" + item.fileName.substring(0, item.fileName.indexOf('.')) + ".Remark") == true) {

                            TrackRemarkNode remarkNode = null;
                            item.remarks = new ArrayList<TrackRemarkNode>();
                            for (int remarkIndex = 0; remarkIndex < remarkFile.getTrackRemarkSize(); remarkIndex++) {
                                remarkNode = remarkFile.getTrackRemarkNode(remarkIndex);
                                item.remarks.add(remarkNode);
                            }
                        }
                        break;
                    case 1:
                        item.line = loadGpxTrack(ProjectManager.getInstance().getTrackPath() + "/" + item.fileName);
                        break;
                    default:
                        item.visible = false;
                        break;
                }
            } else {
                item.line = null;
            }

            records.set(index, item);
        }

        return true;
    }

    /**
     * Only works while recording. The node is written to the file first; if the recorded track is
     * on screen, its converted vertex is also appended, so the shown line grows without reloading.
     */
    public boolean addPoint(TrackNode node) {
        if (isRecording() == false) {
            return false;
        }

        trackFile.writeTrackNode(node);
        lastPoint = node;

        TrackItem item = records.get(currentIndex);
        if (item.visible == true && item.line != null) {
            Vertex vertex = new Vertex();

            double x[] = new double[1];
            double y[] = new double[1];
            double z[] = new double[1];


            ProjectManager.getInstance().getCoordTransform().geodeticToGrid(node.getLatitude(), node.getLongitude(), node.getAltitude(), x, y, z);
            vertex.x = x[0];
            vertex.y = y[0];
            item.line.addVertex(vertex);
        }

        return true;
    }

    /**
     * The remark file is created on the first remark of a recording and named after the current
     * track; if creation fails, the field goes back to null so the next call tries again.
     */
    public boolean addRemark(TrackRemarkNode node) {
        if (isRecording() == false) {
            return false;
        }

        TrackItem item = records.get(currentIndex);

        if (remarkFile == null) {
            String remarkFileName = ProjectManager.getInstance().getTrackPath() + "/" + item.fileName.substring(0, item.fileName.indexOf('.')) + ".Remark";
            remarkFile = new TrackRemarkFile();

            if (remarkFile.createTrackRemark(remarkFileName) != true) {
                remarkFile = null;
                return false;
            }
        }

        remarkFile.writeTrackRemarkNode(node);

        // A hidden track gets its remarks from the file when next shown, so only a visible one
        // needs the in-memory list updated.
        if (item.visible == true) {
            if (item.remarks == null) {
                item.remarks = new ArrayList<TrackRemarkNode>();
            }

            item.remarks.add(node);
        }

        return true;
    }

    /**
     * Starts a new recording. The name loses everything from its first '.' when that is not its
     * first character, gains .track, and is numbered on collision: walk.txt becomes walk.track,
     * then walk_1.track, walk_2.track and so on.
     */
    public boolean createTrack(String name) {
        lastPoint = null;
        TrackItem item = new TrackItem();
        item.kind = 0;
        item.fileName = name;

        if (name.indexOf('.') > 0) {
            name = name.substring(0, name.indexOf('.'));
            item.fileName = name;
        }

        name = name + ".track";

        File file = new File(ProjectManager.getInstance().getTrackPath() + "/" + name);
        int index = 1;

        while (file.exists()) {
            name = item.fileName + "_" + index + ".track";
            file = new File(ProjectManager.getInstance().getTrackPath() + "/" + name);
            ++index;
        }

        MediaScannerNotifier.scanFile((file));

        item.fileName = name;

        // Cleared before creating, so a failed create leaves isRecording false.
        currentIndex = -1;
        if (trackFile.createTrack(ProjectManager.getInstance().getTrackPath() + "/" + item.fileName) == false) {
            return false;
        }

        records.add(item);
        currentIndex = records.size() - 1;
        // Shows the new track at once, giving it a line that addPoint can extend live.
        setVisible(currentIndex, true);

        return true;
    }

    public int getTrackCount() {
        return records.size();
    }

    /**
     * The name needs a '.' after its first character. Everything from the first '.' is taken as
     * the extension and compared case-insensitively, so route.gpx qualifies but route.v2.gpx does
     * not. The target is numbered on collision as route.track, route_1.track and so on, and the
     * item is listed only if the conversion or check succeeds.
     */
    public boolean importTrack(String filename) {
        if (filename.indexOf('.') <= 0) {
            return false;
        }

        String nakedname = filename.substring(0, filename.indexOf('.'));

        TrackItem item = new TrackItem();
        item.fileName = (nakedname + ".track");
        item.kind = 0;

        String currentName = ProjectManager.getInstance().getTrackPath() + "/" + nakedname + ".track";
        File file = new File(currentName);
        int nameIndex = 0;

        while (file.exists()) {
            ++nameIndex;

            currentName = ProjectManager.getInstance().getTrackPath() + "/" + nakedname + "_" + nameIndex + ".track";
            item.fileName = (nakedname + "_" + nameIndex + ".track");
            file = new File(currentName);
        }

        // filename is resolved inside the track folder by importGpx, while currentName is already
        // a full path.
        if (filename.substring(filename.indexOf('.')).compareToIgnoreCase(".gpx") == 0) {
            if (importGpx((filename), (currentName)) == true) {
                records.add(item);
                MediaScannerNotifier.scanFile((file));
                return true;
            }
        } else if (filename.substring(filename.indexOf('.')).compareToIgnoreCase(".kml") == 0) {
            if (validateXml((filename), (currentName)) == true) {
                records.add(item);
                MediaScannerNotifier.scanFile((file));
                return true;
            }
        }

        return false;
    }

    /**
     * The track being recorded cannot be deleted. Both the .track file and its .Remark companion
     * go to FileUtil.deleteRecursively, and currentIndex moves down when an earlier item is
     * removed, so it still points at the recording.
     */
    public boolean deleteTrack(int index) {
        if (index < 0 || index >= records.size() || index == currentIndex) {
            return false;
        }

        TrackItem item = records.get(index);

        FileUtil.deleteRecursively((new File(ProjectManager.getInstance().getTrackPath() + "/" + item.fileName)));
        FileUtil.deleteRecursively((new File(ProjectManager.getInstance().getTrackPath() + "/" + item.fileName.substring(0, item.fileName.indexOf('.')) + ".Remark")));

        records.remove(index);

        if (currentIndex > index) {
            --currentIndex;
        }

        return true;
    }

    /**
     * Ends the recording: addPoint and addRemark then return false, and the first remark of the
     * next recording creates a new remark file.
     */
    public void close() {
        trackFile.close();
        currentIndex = -1;

        if (remarkFile != null) {
            remarkFile.close();
            remarkFile = null;
        }
    }

    public boolean isRecording() {
        if (currentIndex == -1) {
            return false;
        }

        return true;
    }

    public TrackNode getLastPoint() {
        return lastPoint;
    }

    /**
     * Returns the bare names of .gpx files in the track folder that pass isValidGpx, the form
     * importTrack takes.
     */
    public ArrayList<String> listGpxFiles() {
        ArrayList<String> files = new ArrayList<String>();
        File[] list = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getTrackPath(), ".gpx");
        for(int i = 0; i < list.length; i++) {
            if(isValidGpx(ProjectManager.getInstance().getTrackPath() + "/" + list[i].getName())){
                files.add(list[i].getName());
            }
        }

        return files;
    }
}
