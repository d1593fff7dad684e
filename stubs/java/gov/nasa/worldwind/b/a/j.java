/*
 * Stand-in for NASA WorldWind's WMS layer style (obfuscated name gov.nasa.worldwind.b.a.j):
 * only the name and title the WMS dialog reads.
 */
package gov.nasa.worldwind.b.a;

public class j {
    private String name;
    private String title;

    /** The style's name. */
    public String a() {
        return name;
    }

    /** The style's title. */
    public String b() {
        return title;
    }
}
