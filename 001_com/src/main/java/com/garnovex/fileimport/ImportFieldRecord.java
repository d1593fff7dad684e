package com.garnovex.fileimport;

/**
 * Five text fields of one listed file. For a cloud file: original name, id, MD5, create time and
 * extension.
 */
public class ImportFieldRecord {
    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;
}
