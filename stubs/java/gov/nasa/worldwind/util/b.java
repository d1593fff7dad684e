/*
 * Stand-in for NASA WorldWind's string utilities (obfuscated name gov.nasa.worldwind.util.b):
 * only the emptiness test the WMS dialog calls.
 */
package gov.nasa.worldwind.util;

public class b {
    /** True for null or a blank string. */
    public static boolean a(Object o) {
        return o == null || (o instanceof String && ((String) o).trim().isEmpty());
    }
}
