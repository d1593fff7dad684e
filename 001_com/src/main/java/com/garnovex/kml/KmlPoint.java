package com.garnovex.kml;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * KmlPoint class, for a point object, with a name, a position, a style and associated data.
 * <p>
 * Point data is a list of names taken from the <description> tag, which is supposed to be a sequence of tags
 * like: <name>value</name>
 */
public class KmlPoint {

    /**
     * description holds the style reference set by KmlHandler, not the <description> text. That
     * text is parsed into names instead.
     */
    private List<GeoPoint> points;
    private Drawable icon;
    private String description;

    /**
     * Collects the text that follows each opening tag of a description.
     */
    private List<String> parseNames(String desc) {
        // Example: "<th>Population</th><td>12</td>" splits on '<' into "", "th>Population",
        // "/th>", "td>12", "/td>". Empty pieces and closing pieces are skipped, so names becomes
        // [Population, 12].
        List<String> names = new ArrayList<String>();
        String[] tags = desc.split("<");
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i]; //eg: th>Population
            if (!tag.endsWith(">") && !tag.endsWith("}") && !tag.equals("") && tag.length() != 0) {
                String[] parts = tag.split(">");
                if (parts.length > 1) {
                    names.add(parts[1]);
                }
            }
        }
        return names;
    }

    public String getName() {
        return name;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    public void setName(String name) {
        this.name = name;
    }

    private String name;

    private List<String> names;

    /**
     * Only the names list is kept. The name argument appears just in the log line. description
     * must not be null, because split is called on it.
     */
    public void parseDescription(String description, String name) {

        Log.e("description", name + ":    " + description);
        names = parseNames(description);

    }

    public void setPoints(List<GeoPoint> points) {
        this.points = points;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public List<String> getNames() {
        return names;
    }
}
