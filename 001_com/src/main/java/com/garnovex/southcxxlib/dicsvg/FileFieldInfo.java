package com.garnovex.southcxxlib.dicsvg;

/** Details of a FILE field (value "a.jpg|b.jpg"), filled by {@link FieldList#fillFileInfo}. */
public class FileFieldInfo {
    int mode;

    /** 1 = sound, else photo or video. */
    public int getMode() {
        return mode;
    }
}
