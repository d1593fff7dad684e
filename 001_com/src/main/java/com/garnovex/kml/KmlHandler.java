/*
 * SAX callbacks that turn a KML stream into a KmlDocument. startDocument creates new lists.
 * startElement records the current tag and opens Style, StyleMap, Pair and coordinate buffers.
 * characters builds shape objects and fills names, descriptions, style references and coordinate
 * lists. endElement commits finished objects to the lists and resets per-Placemark state. After
 * parsing, buildDocument must be called to hand the lists to the document and pick each shape's
 * icon from its style reference, using image files under baseDir. The parse state lives in shared
 * current* fields, so a handler serves one parse at a time.
 */
package com.garnovex.kml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garnovex.basicsouthgnss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler to process the Kml file
 */
public class KmlHandler extends DefaultHandler {

    /**
     * Values of geometryType. The value -1 means no Placemark is open, and in that state styleUrl
     * text goes to the current StyleMap Pair instead of a shape.
     */
    private static final int POINT = 0;
    private static final int LINESTRING = 1;
    private static final int POLYGON = 2;
    private Context context;
    private KmlDocument document;
    private List<KmlPoint> points;
    private List<KmlLine> lines;
    private List<KmlPolygon> polygons;

    //样式的id和href属性对应的类
    private List<KmlStyle> styles;
    //StypeMap对应的类
    private List<KmlStyleMap> styleMaps;

    //current list of coordinates
    private List<GeoPoint> coordinates;
    //将对象进行缓存，当对象parse结束时候采取添加进集合
    private KmlPoint currentPoint = null;
    private KmlLine currentLine = null;
    private KmlPolygon currentPolygon = null;
    private KmlStyle currentStyle = null;
    //记录当前节点数据
    private String currentTag;
    //每个placemark的name
    private String placemarkName = "";
    //每个placemark的描述符
    private String styleRef = "";
    //记录当前是点、线、面几何类型
    private int geometryType = -1;

    //styleRef记录着各个图形的样式，与placemarkName是相连接的
    //描述符
    private StringBuffer descriptionBuffer = new StringBuffer();
    private KmlStyleMap currentStyleMap=null;
    private List<KmlStyleMap.KmlStylePair> pairs;
    private KmlStyleMap.KmlStylePair currentPair;
    private String baseDir;
    /**
     * Non-null only between the opening and closing coordinates tags, where text chunks are
     * gathered before any parsing.
     */
    private StringBuilder coordBuffer = null;

    /**
     * baseDir is the folder that style href paths are joined to. An empty string turns off image
     * icons, so every shape gets the default point drawable.
     */
    public KmlHandler(Context context, String baseDir) {
        super();
        this.context = context;
        this.baseDir = baseDir;
    }

    /**
     * 识别图标
     */
    private Drawable resolveIcon(String styleRef){
        //默认点图标
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_overlay_point);
        //没有样式目录或样式引用时，使用默认样式
        if("".equals(baseDir)||"".equals(styleRef) || "khStyle".equals(styleRef)) return icon;
        //先采取styleMap找到对应的id
        String href = "";
        // When any StyleMap exists, styleRef is matched only against StyleMap ids, and the first
        // Pair's styleUrl names the Style that holds the image. For example, styleRef "msn_pin"
        // finds a map whose first pair has styleUrl "sn_pin", which finds the Style "sn_pin" with
        // href "files/pin.png". A styleRef that names a plain Style here keeps the default icon.
        if(styleMaps.size()!=0){
            for(KmlStyleMap styleMap : styleMaps){
                if(styleRef.equals(styleMap.getId())){
                    //先找到styleUrl对应的id
                    List<KmlStyleMap.KmlStylePair> pairs = styleMap.getPairs();
                    //目前取第一个作为主要图标
                    String styleId = pairs.get(0).getStyleUrl();
                    for(KmlStyle style : styles){
                        //采取styleId找到某一个图标的目录
                        if(styleId.equals(style.getId())){
                            // Each '/' in href is swapped for File.separator and the result is
                            // appended to baseDir. For example, baseDir "/sdcard/kml" with href
                            // "files/a.png" gives "/sdcard/kml/files/a.png".
                            href = baseDir + File.separator + style.getHref().replace("/", File.separator);
                            icon = decodeDrawable(href);
                            break;
                        }
                    }
                    //只使用第一个匹配的styleMap
                    break;
                }
            }
        }
        else{
            //这里是没有styleMap标签的情况
            for(KmlStyle style : styles){
                // Without StyleMaps, the href is joined to baseDir in the same way.
                if(styleRef.equals(style.getId())){
                    //采取styleRef这个地址，去设定图标
                    href = baseDir + File.separator + style.getHref().replace("/", File.separator);
                    icon = decodeDrawable(href);
                    break;
                }
            }
        }
        // Still the default drawable if no map or style matched, or if decodeDrawable could not
        // read the image.
        return icon;
    }

    //解析图片文件到相关drawable
    private Drawable decodeDrawable(String path){
        //先解析图片
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, and the default
        // point drawable is used then.
        if (bitmap == null) return context.getResources().getDrawable(R.drawable.ic_overlay_point);
        //再解析bitmap
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 构建kmlDocument
     * @return kmlDocument对象
     */
    public KmlDocument buildDocument(){
        //document封装各个点、线、面（有洞口）
        document.setPoints(points);
        // Needs startDocument to have run first, or the document and lists are null. Icons are
        // resolved here, once parsing is complete, so Styles and StyleMaps declared after a
        // Placemark are still found. Each shape's description holds its styleRef rather than
        // description text, which is why it is passed to resolveIcon.
        document.setLines(lines);
        document.setPolygons(polygons);
        document.setStyles(styles);
        document.setStyleMaps(styleMaps);
        for(KmlPoint point:points){
            point.setIcon(resolveIcon(point.getDescription()));
        }
        for(KmlLine line:lines){
            line.setIcon(resolveIcon(line.getDescription()));
        }
        for(KmlPolygon polygon:polygons){
            polygon.setIcon(resolveIcon(polygon.getDescription()));
        }
        return document;
    }

    /**
     * Dispatches on currentTag, the local name of the last opened element, which endElement resets
     * to "null". A shape object is created only when text arrives while its own tag is current,
     * which is usually the whitespace before its first child. SAX may split one element's text
     * into several calls, so name and description append, and coordinates are buffered.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        //处理占位符文字部分
        String value = new String(ch, start, length);
        switch (currentTag) {
            case "Point":
                //解析节点包含，为新建点对象
                currentPoint = new KmlPoint();
                currentPoint.setName(placemarkName);
                currentPoint.setDescription(styleRef);
                // Collects names from the description text gathered so far in this Placemark, so a
                // description placed after the geometry is not seen.
                currentPoint.parseDescription(descriptionBuffer.toString(), placemarkName);
                geometryType = POINT;
                //新建时候缓存
                coordinates = new ArrayList<>();
                break;
            case "LineString":
                currentLine = new KmlLine();
                currentLine.setName(placemarkName);
                currentLine.setDescription(styleRef);
                geometryType = LINESTRING;
                coordinates = new ArrayList<>();
                break;
            case "Polygon":
                currentPolygon = new KmlPolygon();
                currentPolygon.setName(placemarkName);
                currentPolygon.setDescription(styleRef);
                geometryType = POLYGON;
                //this is to start adding (outer)...
                currentPolygon.setRings(new ArrayList<List<GeoPoint>>());
                //and this is to avoid adding outer and innerBoundaries to the same list (due to the currentPolygon.setRings() above)
                coordinates = null;
                break;
            case "coordinates":
                //gestion a named coordinate list:
                if (coordBuffer != null) {
                    coordBuffer.append(value);
                    break;
                }
                switch (geometryType) {
                    case POINT:
                        //points can have only coordinates in 1st level:
                        String[] coords = value.replace("\t", "").trim().split("\\s+");
                        try {
                            for (String coord : coords) {
                                // Tuples are "lon,lat[,alt]", separated by whitespace, with tabs
                                // removed. For example, "113.1,23.2,0" becomes GeoPoint(23.2,
                                // 113.1, 0). A tuple without altitude gives a point without altitude.
                                String[] lonLatAlt = coord.trim().split(",");
                                GeoPoint gp = lonLatAlt.length > 2
                                        ? new GeoPoint(Double.parseDouble(lonLatAlt[1]),
                                        Double.parseDouble(lonLatAlt[0]),
                                        Double.parseDouble(lonLatAlt[2]))
                                        : new GeoPoint(Double.parseDouble(lonLatAlt[1]),
                                        Double.parseDouble(lonLatAlt[0]));
                                coordinates.add(gp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LINESTRING:
                        String[] lineCoords = value.replace("\t", "").trim().split("\\s+");
                        try {
                            for (String coord : lineCoords) {
                                String[] lonLatAlt = coord.split(",");
                                // A line tuple without altitude gets altitude 0, while a point
                                // tuple without altitude uses the two-argument GeoPoint.
                                GeoPoint gp = new GeoPoint(Double.parseDouble(lonLatAlt[1]),
                                        Double.parseDouble(lonLatAlt[0]),
                                        lonLatAlt.length > 2 ? Double.parseDouble(lonLatAlt[2]) : 0);
                                coordinates.add(gp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case POLYGON:
                        //coordinates are inside boundary/ring/coordinates or innerBoundary/ring/coordinates:
                        if (coordinates == null)
                            coordinates = new ArrayList<>();
                        //这个多边形点集合只坐标一组多边形封闭区间
                        String[] ringCoords = value.replace("\t", "").trim().split("\\s+");
                        try {
                            for (String coord : ringCoords) {
                                String[] lonLatAlt = coord.split(",");
                                GeoPoint gp = new GeoPoint(Double.parseDouble(lonLatAlt[1]),
                                        Double.parseDouble(lonLatAlt[0]),
                                        lonLatAlt.length > 2 ? Double.parseDouble(lonLatAlt[2]) : 0);
                                coordinates.add(gp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case "name":
                // placemarkName is cleared at each name start tag, so this joins the chunks of one
                // name. The last name element read before the geometry is the one stored.
                placemarkName+=value;
                break;
            case "Placemark":
                //进入placemark，使其中的styleUrl作为图形的样式
                geometryType = POINT;
                break;
            case "description":
                descriptionBuffer.append(value);
                break;
            case "styleUrl":
                if(geometryType!=-1) {
                    // substring(1) drops the first character, the '#' of a local reference, so
                    // "#sn_pin" becomes "sn_pin". A styleUrl split into two chunks keeps only the
                    // last one.
                    styleRef = value.substring(1);
                }else{
                    //在pair添加图片url
                    currentPair.setStyleUrl(value.substring(1));
                }
                break;
            case "key":
                currentPair.setKey(value);
                break;
            case "href":
                currentStyle.setHref(value);
                break;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * 标签闭合时
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        //处理标签闭合
        if ("coordinates".equals(localName) && coordBuffer != null) {
            // The replay runs before currentTag is reset, because characters parses the buffered
            // text only while currentTag is still "coordinates".
            String text = coordBuffer.toString();
            coordBuffer = null;
            characters(text.toCharArray(), 0, text.length());
        }
        // Reset to the string "null" and not to null, so whitespace between this close and the
        // next open tag reaches characters with no matching case, instead of a switch on a null
        // String.
        currentTag="null";
        switch (localName) {
            case "coordinates":
                //gestion a named coordinate list:
                switch (geometryType) {
                    case POINT:
                        // Points are stored when coordinates closes, even with an empty list.
                        currentPoint.setPoints(coordinates);
                        points.add(currentPoint);
                        break;
                    case LINESTRING:
                        // Lines with no parsed coordinates are dropped.
                        if (coordinates.size() > 0) {
                            currentLine.setPoints(coordinates);
                            lines.add(currentLine);
                        }
                        break;
                    case POLYGON:
                        if (coordinates.size() > 0) {
                            // The finished ring is added to the polygon, and coordinates is nulled
                            // so that the next innerBoundary starts a new list.
                            currentPolygon.getRings().add(coordinates);
                            coordinates = null;
                        }
                        break;
                }
                break;
            case "StyleMap":
                //添加此条styleMap进集合
                currentStyleMap.setPairs(pairs);
                styleMaps.add(currentStyleMap);
                break;
            case "Style":
                //这一个style的配置结束
                styles.add(currentStyle);
                break;
            case "Pair":
                pairs.add(currentPair);
                break;
            case "Placemark":
                //结束时候配置 设置样式后
                if(geometryType==POLYGON) {
                    // Polygons are stored only here, after all their rings, while points and lines
                    // are stored at the coordinates close.
                    polygons.add(currentPolygon);
                }
                //清空标签值
                styleRef="";
                // Resetting to -1 sends styleUrl text outside a Placemark back to StyleMap Pairs.
                // The name and description are also cleared, so the next Placemark does not take
                // them over.
                geometryType=-1;
                //每个placemark的name
                placemarkName = "";
                //描述符
                descriptionBuffer=new StringBuffer();
                break;
        }
    }

    @Override
    public void startDocument() {
        // Each parse starts with new empty lists and a new document. The current* fields and
        // coordBuffer are not reset.
        points = new ArrayList<>();
        lines = new ArrayList<>();
        polygons = new ArrayList<>();
        styles = new ArrayList<>();
        styleMaps = new ArrayList<>();
        document = new KmlDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Matching uses localName, which SAX fills in when the parser is namespace-aware.
        currentTag=localName;
        if("Style".equals(currentTag)){
            //遇到样式开始标签
            currentStyle = new KmlStyle();
            // The id attribute is null if absent, and such a Style matches no styleRef in
            // resolveIcon.
            currentStyle.setId(attributes.getValue("id"));
        }else if("StyleMap".equals(currentTag)){
            //遇到选择样式标签
            currentStyleMap = new KmlStyleMap();
            currentStyleMap.setId(attributes.getValue("id"));
            pairs = new ArrayList<>();
        }else if("Pair".equals(currentTag)){
            //遇到选择样式标签下键值对
            currentPair = new KmlStyleMap.KmlStylePair();
        }else if("coordinates".equals(currentTag)){
            // A non-null buffer marks that the parser is inside coordinates, and characters then
            // only accumulates.
            coordBuffer = new StringBuilder();
        }else if("name".equals(currentTag)){
            // Clears the previous name so the chunks of this name element are joined on their own.
            placemarkName = "";
        }
    }
}
