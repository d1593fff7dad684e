package com.garnovex.southcxxlib.dicsvg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The field dictionary: the layers of a project and their fields. A .gdd file is UTF-8 text, one
 * item a line, columns split by tabs; empty lines and lines starting with '#' are skipped:
 * <pre>
 * layer  NAME  TYPE(0 point, 1 line, 2 polygon)  TAG(below 0 hidden)  [PRIMARY field index]
 * field  STYLE  NAME  [key=value]...
 * </pre>
 * STYLE is TEXT, INT32, DOUBLE, DATE, TIME, MENU, CHECK_BOX, MUL_CHECK_BOX, FILE or RECORD; each
 * field belongs to the layer above it. Keys: label, access (2 read-only), length,
 * required (1/0), order, default, linked (B L H N E h: live position), step, decimals, flags,
 * items (comma-separated; MENU entries as paths "a/b"), mode (FILE: 1 sound), entity and max (RECORD).
 */
public class DicSvgFile {
    final List<FieldList> layers = new ArrayList<>();

    /** Reads a .gdd file; false, with no layers, when it is missing or malformed. */
    public boolean load(String path) {
        layers.clear();
        try {
            parse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            return !layers.isEmpty();
        } catch (IOException | RuntimeException e) {
            layers.clear();
            return false;
        }
    }

    void parse(String text) {
        for (String line : text.split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\t");
            if (c[0].equals("layer")) {
                FieldList layer = new FieldList();
                layer.name = c[1];
                layer.type = Integer.parseInt(c[2]);
                layer.tag = c.length > 3 ? Integer.parseInt(c[3]) : 0;
                layer.primary = c.length > 4 ? Integer.parseInt(c[4]) : 0;
                layers.add(layer);
            } else if (c[0].equals("field")) {
                AttributeField f = new AttributeField(c[2], DicAttributeType.byName(c[1]));
                for (int i = 3; i < c.length; i++) {
                    int eq = c[i].indexOf('=');
                    f.props.put(c[i].substring(0, eq), c[i].substring(eq + 1));
                }
                layers.get(layers.size() - 1).fields.add(f);
            } else {
                throw new IllegalArgumentException(line);
            }
        }
    }

    String write() {
        StringBuilder out = new StringBuilder();
        for (FieldList layer : layers) {
            layer.write(out);
        }
        return out.toString();
    }

    public int getLayerCount() {
        return layers.size();
    }

    public FieldList getFieldList(long layer) {
        return layer >= 0 && layer < layers.size() ? layers.get((int) layer) : null;
    }

    public void addFieldList(FieldList layer) {
        layers.add(layer);
    }
}
