package com.garnovex.shapefile;

/**
 * One attribute column of a shape: a name and a type (the DbfWriter field type: 0 text,
 * 1 integer, 2 double).
 */
public class RecordField {

    private final String name;
    private final int type;

    public RecordField(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
