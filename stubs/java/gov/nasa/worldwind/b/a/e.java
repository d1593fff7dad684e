/*
 * Stand-in for NASA WorldWind's WMS layer capabilities (obfuscated name gov.nasa.worldwind.b.a.e):
 * name, title, abstract and styles of one layer, only the members the WMS dialog calls.
 */
package gov.nasa.worldwind.b.a;

import java.util.LinkedHashSet;
import java.util.Set;

public class e {
    private String name;
    private String title;
    private String abstractText;
    private final Set<j> styles = new LinkedHashSet<>();

    /** The layer's name. */
    public String x() {
        return name;
    }

    /** The layer's title. */
    public String y() {
        return title;
    }

    /** The layer's abstract. */
    public String u() {
        return abstractText;
    }

    /** The layer's styles. */
    public Set<j> s() {
        return styles;
    }

    /** The style with the given name, or null. */
    public j b(String styleName) {
        for (j style : styles) {
            if (styleName.equals(style.a()))
                return style;
        }
        return null;
    }
}
