/*
 * Loads a whole .dbf file into memory and answers field and value queries from that buffer. load
 * calls close, checks the header and decodes one descriptor per field into the name, type, width
 * and offset arrays. It then caps the record count to the bytes actually present. The value
 * getters slice a record's cell out of the buffer and trim it. Field queries expect a successful
 * load, while value getters return empty or 0 for a record outside the file.
 */
package com.garnovex.southshapelib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a dBASE III attribute table (.dbf): field names and values as raw bytes (GB2312 text),
 * or as int or double. Field types: 1 integer ('N'/'F' without decimals), 2 double ('N'/'F' with
 * decimals), 0 anything else.
 */
public class ShapeFile {

    private byte[] data;
    private int recordCount;
    private int headerLength;
    private int recordLength;
    private byte[][] names;
    private int[] offsets;
    private int[] widths;
    private int[] types;

    public boolean load(String path) {
        // Drops the previous buffer and names first.
        close();
        File file = new File(path);
        byte[] b;
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The whole file is read into one array; a stream that ends early leaves the tail
                // as zeros.
                b = new byte[(int) file.length()];
                int read = 0;
                while (read < b.length) {
                    int n = in.read(b, read, b.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
        // Needs the 32-byte header plus at least the 0x0D terminator.
        if (b.length < 33)
            return false;
        recordCount = (b[4] & 0xff) | (b[5] & 0xff) << 8 | (b[6] & 0xff) << 16 | (b[7] & 0xff) << 24;
        headerLength = (b[8] & 0xff) | (b[9] & 0xff) << 8;
        recordLength = (b[10] & 0xff) | (b[11] & 0xff) << 8;
        // Subtracts the 32-byte file header and the 1 terminator byte, then divides by 32 per
        // descriptor: a header length of 97 gives 2 fields.
        int count = (headerLength - 33) / 32;
        if (count < 0 || headerLength > b.length || recordCount < 0)
            return false;
        names = new byte[count][];
        offsets = new int[count];
        widths = new int[count];
        types = new int[count];
        // Offset 1 skips the deletion flag byte at the start of each record.
        int offset = 1;
        for (int i = 0; i < count; i++) {
            int d = 32 + 32 * i;
            int len = 0;
            while (len < 11 && b[d + len] != 0) len++;
            names[i] = Arrays.copyOfRange(b, d, d + len);
            char type = (char) b[d + 11];
            widths[i] = b[d + 16] & 0xff;
            // N or F with 0 decimals is an integer; any other decimals make it a double.
            types[i] = (type == 'N' || type == 'F') ? (b[d + 17] == 0 ? 1 : 2) : 0;
            offsets[i] = offset;
            offset += widths[i];
        }
        // Never more records than the bytes after the header hold: 1000 bytes, header 97 and
        // length 30 give at most 30. The max(1, ...) avoids division by zero.
        recordCount = Math.min(recordCount, (b.length - headerLength) / Math.max(1, recordLength));
        data = b;
        return true;
    }

    public void close() {
        data = null;
        names = null;
        recordCount = 0;
    }

    public int getFieldCount() {
        return names == null ? 0 : names.length;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getFieldType(int field) {
        return types[field];
    }

    public byte[] getFieldName(int field) {
        return names[field];
    }

    public byte[] getFieldBytes(int field) {
        return getFieldName(field);
    }

    public byte[] getRecordBytes(int field) {
        return getFieldName(field);
    }

    /** The value's bytes without padding; empty for a record that is not in the file. */
    public byte[] getFieldValue(int record, int field) {
        if (data == null || record < 0 || record >= recordCount)
            return new byte[0];
        // Record 2 with header 97, length 30 and field offset 11 starts at byte 168.
        int start = headerLength + record * recordLength + offsets[field];
        int end = start + widths[field];
        while (start < end && data[start] == ' ') start++;
        while (end > start && (data[end - 1] == ' ' || data[end - 1] == 0)) end--;
        return Arrays.copyOfRange(data, start, end);
    }

    public byte[] getStringBytes(int record, int field) {
        return getFieldValue(record, field);
    }

    public int getIntValue(int record, int field) {
        // Truncates toward zero: 7.9 gives 7 and -7.9 gives -7.
        return (int) getDoubleValue(record, field);
    }

    public double getDoubleValue(int record, int field) {
        try {
            // Any failure, including an empty cell, gives 0.
            return Double.parseDouble(new String(getFieldValue(record, field), "ISO-8859-1"));
        } catch (Exception e) {
            return 0;
        }
    }
}
