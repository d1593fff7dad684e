package com.garnovex.southcxxlib.dicsvg;

/** Style of a dictionary field; {@link #code} is the field type {@link SvgDocument#getFieldType} reports:
 * 0 text, 1-3 integer, 4-5 real, above 5 stored as text. */
public enum DicAttributeType {
    DDENTITY_ATTRIBUTE_STYLE_TEXT(0),
    DDENTITY_ATTRIBUTE_STYLE_DATE(6),
    DDENTITY_ATTRIBUTE_STYLE_TIME(7),
    DDENTITY_ATTRIBUTE_STYLE_MENU(8),
    DDENTITY_ATTRIBUTE_STYLE_INT32(3),
    DDENTITY_ATTRIBUTE_STYLE_DOUBLE(5),
    DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX(9),
    DDENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX(10),
    DDENTITY_ATTRIBUTE_STYLE_FILE(11),
    DDENTITY_ATTRIBUTE_STYLE_RECORD(12);

    final int code;

    DicAttributeType(int code) {
        this.code = code;
    }

    /** The style named in a .gdd "field" line, e.g. "DOUBLE". */
    static DicAttributeType byName(String name) {
        return valueOf("DDENTITY_ATTRIBUTE_STYLE_" + name);
    }

    String shortName() {
        return name().substring("DDENTITY_ATTRIBUTE_STYLE_".length());
    }
}
