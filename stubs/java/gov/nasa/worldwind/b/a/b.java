/*
 * Stand-in for NASA WorldWind's WMS capabilities document (obfuscated name gov.nasa.worldwind.b.a.b,
 * the only name the WMS dialog knows it by): only the members the dialog calls. There is no network
 * here, so b() reports that the capabilities could not be fetched and no layer is listed.
 */
package gov.nasa.worldwind.b.a;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class b {
    private final URI uri;
    private final List<e> layers = new ArrayList<>();

    private b(URI uri) {
        this.uri = uri;
    }

    /** The capabilities document at the given address, not yet fetched. */
    public static b a(URI uri) {
        return new b(uri);
    }

    /** Fetches and parses the document: no network, so it always fails. */
    public b b() throws IOException {
        throw new IOException("No capabilities could be fetched from " + uri + ": no network");
    }

    /** The named layers. */
    public List<e> g() {
        return layers;
    }

    /** The layer with the given name, or null. */
    public e c(String name) {
        for (e layer : layers) {
            if (name.equals(layer.x()))
                return layer;
        }
        return null;
    }
}
