/*
 * Layers are built by DicSvgFile.parse, or by addField for text fields, and each field keeps its
 * settings as string properties. The fill and read methods parse these on demand with per-key
 * defaults. The accepts method checks typed values against a field's style, and write turns the
 * layer back into .gdd lines that parse reads again.
 */
package com.garnovex.southcxxlib.dicsvg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The schema of one layer: name, geometry type (0 point, 1 line, 2 polygon), tag (below 0 hidden)
 * and its fields. The fill and read methods copy a field's details into the bean of its style and
 * return false when the index is out of range or the field has another style.
 */
public class FieldList {
    String name = "";
    int type;
    int tag;
    /**
     * Read from the optional fifth column of the layer line; 0 when that column is absent.
     */
    int primary;
    final List<AttributeField> fields = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getCount() {
        return fields.size();
    }

    /** The field shown as a feature's label. */
    public int getPrimaryIndex() {
        return primary;
    }

    public AttributeField getAttribute(long index) {
        // The long index is range-checked before the cast, so a negative or too-large index yields
        // null instead of an exception.
        return index >= 0 && index < fields.size() ? fields.get((int) index) : null;
    }

    public void addField(TextField def) {
        AttributeField f = new AttributeField(def.name, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_TEXT);
        f.props.put("length", String.valueOf(def.length));
        f.props.put("required", def.required ? "1" : "0");
        f.props.put("order", String.valueOf(def.order));
        f.props.put("step", String.valueOf(def.increment));
        // The default is stored only when set, so readTextField later gets null for it and reports
        // no default.
        if (def.defaultValue != null) {
            f.props.put("default", def.defaultValue);
        }
        fields.add(f);
    }

    private AttributeField field(long index, DicAttributeType style) {
        AttributeField f = getAttribute(index);
        // Gives null for a bad index or another style; every fill and read method returns false on
        // that null.
        return f != null && f.style == style ? f : null;
    }

    public boolean fillFieldDef(long index, FieldDef def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_DOUBLE);
        if (f == null) {
            return false;
        }
        // Missing or empty keys fall back to the given default, here 3 decimals; a non-numeric
        // value makes getInt throw NumberFormatException.
        def.decimals = f.getInt("decimals", 3);
        def.linkedField = f.get("linked", "");
        def.increment = f.getDouble("step", 0);
        // Kept as the raw string; null marks that no default was given.
        def.defaultValue = f.props.get("default");
        return true;
    }

    public boolean readIntField(long index, IntField def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_INT32);
        if (f == null) {
            return false;
        }
        def.increment = f.getInt("step", 0);
        def.defaultValue = f.props.get("default");
        return true;
    }

    public boolean readTextField(long index, TextField def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_TEXT);
        if (f == null) {
            return false;
        }
        def.name = f.name;
        def.length = f.getInt("length", 30);
        def.required = f.getInt("required", 0) == 1;
        def.order = f.getInt("order", 0);
        def.linkedField = f.get("linked", "");
        def.increment = f.getInt("step", 0);
        def.defaultValue = f.props.get("default");
        return true;
    }

    public boolean readCheckBoxField(long index, CheckBoxField def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX);
        if (f == null) {
            return false;
        }
        // Only the exact string "1" counts as checked; a missing default or any other value leaves
        // it unchecked.
        def.defaultChecked = "1".equals(f.props.get("default"));
        return true;
    }

    public boolean fillMenuInfo(long index, MenuFieldInfo def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_MENU);
        if (f == null) {
            return false;
        }
        // A fresh root on each call means that refilling the same bean does not append entries
        // again.
        def.root = new MenuNode("");
        for (String path : items(f)) {
            def.root.addPath(path);
        }
        def.defaultValue = f.get("default", "");
        return true;
    }

    public boolean fillOptionInfo(long index, OptionInfo def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX);
        if (f == null) {
            return false;
        }
        // Clearing first makes a reused bean hold only this field's items.
        def.items.clear();
        def.items.addAll(items(f));
        def.defaultValue = f.get("default", "");
        return true;
    }

    public boolean fillDateInfo(long index, DateInfo def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_DATE);
        // On a mismatch the bean is left untouched and false is returned.
        if (f != null) {
            def.flags = f.getInt("flags", 0);
        }
        return f != null;
    }

    public boolean fillTimeInfo(long index, TimeFieldInfo def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_TIME);
        if (f != null) {
            def.flags = f.getInt("flags", 0);
        }
        return f != null;
    }

    public boolean fillFileInfo(long index, FileFieldInfo def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_FILE);
        if (f != null) {
            def.mode = f.getInt("mode", 0);
        }
        return f != null;
    }

    public boolean fillRecordInfo(long index, RecordFieldInfo def) {
        AttributeField f = field(index, DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_RECORD);
        if (f != null) {
            def.entity = f.getInt("entity", 0);
            // Without a max key the limit defaults to 255.
            def.maxLength = f.getInt("max", 255);
        }
        return f != null;
    }

    private static List<String> items(AttributeField f) {
        List<String> list = new ArrayList<>();
        // Empty pieces are dropped, so a missing key gives an empty list and "a,,b" gives a and b.
        for (String s : f.get("items", "").split(",")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    /** Whether value may be stored in field index: "" always, else it must read as the field's style. */
    boolean accepts(int index, String value) {
        AttributeField f = getAttribute(index);
        // An index with no field rejects every value; an existing field accepts the empty value.
        if (f == null || value.isEmpty()) {
            return f != null;
        }
        String pattern;
        switch (f.style) {
            case DDENTITY_ATTRIBUTE_STYLE_INT32:
                pattern = "[-+]?\\d+";
                break;
            case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                // Matches forms like "1.", ".5" and "-2e3"; "e3" and "." do not match.
                pattern = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
                break;
            case DDENTITY_ATTRIBUTE_STYLE_DATE:
                // Only the digit shape is checked, not real ranges, so "1-99-99" passes.
                pattern = "\\d{1,4}-\\d{1,2}-\\d{1,2}";
                break;
            case DDENTITY_ATTRIBUTE_STYLE_TIME:
                pattern = "\\d{1,2}:\\d{1,2}(:\\d{1,2})?";
                break;
            case DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
                pattern = "[01]";
                break;
            default:
                // TEXT, MENU, MUL_CHECK_BOX, FILE and RECORD take any value.
                return true;
        }
        // Surrounding spaces are ignored, so " 12 " passes for INT32.
        return value.trim().matches(pattern);
    }

    /** This layer as .gdd lines (see {@link DicSvgFile}). */
    void write(StringBuilder out) {
        // All five columns are always written, tag and primary included, even when they are 0.
        out.append("layer\t").append(name).append('\t').append(type).append('\t').append(tag)
                .append('\t').append(primary).append('\n');
        for (AttributeField f : fields) {
            out.append("field\t").append(f.style.shortName()).append('\t').append(f.name);
            // The properties come out in insertion order, since AttributeField keeps them in a
            // LinkedHashMap.
            for (Map.Entry<String, String> e : f.props.entrySet()) {
                out.append('\t').append(e.getKey()).append('=').append(e.getValue());
            }
            out.append('\n');
        }
    }
}
