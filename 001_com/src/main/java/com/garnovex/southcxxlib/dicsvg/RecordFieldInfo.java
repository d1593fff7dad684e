package com.garnovex.southcxxlib.dicsvg;

/** Details of a RECORD field (value "layer:id|id|..."), filled by {@link FieldList#fillRecordInfo}. */
public class RecordFieldInfo {
    int entity;
    int maxLength;

    /** The layer whose records the field links. */
    public int getEntity() {
        return entity;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
