/*
 * Collects a dBASE III table in memory and writes it in one pass. open resets the path, fields and
 * values. addField defines a column and returns its index, and the setValue overloads store bytes
 * per record and column. close writes the header, the field descriptors and the padded records,
 * then forgets the path. A record row gets as many slots as there are fields when it is first
 * touched, so fields are added before values.
 */
package com.garnovex.southshapelib;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Writes a dBASE III attribute table (.dbf), text in GB2312 (language driver 0x4D). Field types:
 * 0 text ('C', width = precision), 1 integer ('N', width = precision), 2 double ('N' with
 * decimals; precision counts the places before the point, sign included). Values are kept until
 * close(), which writes the file; records that got no value stay blank.
 */
public class DbfWriter {

    /**
     * Null until open and again after close; close writes nothing while it is null.
     */
    private String path;
    private final ArrayList<byte[]> names = new ArrayList<byte[]>();
    private final ArrayList<int[]> fields = new ArrayList<int[]>(); // {type, width, decimals}
    /**
     * One row per record, indexed by record number; a null slot is a value never set and is
     * written as blanks.
     */
    private final ArrayList<byte[][]> records = new ArrayList<byte[][]>();

    public boolean open(String path) {
        this.path = path;
        names.clear();
        fields.clear();
        records.clear();
        return true;
    }

    public int addField(byte[] name, int nameLen, int type, int precision, int decimals) {
        // At most 10 bytes, without splitting a two-byte GB2312 character.
        int cut = 0;
        // A negative byte is taken as the first of a two-byte character and counted as 2. For
        // example, nine ASCII bytes followed by one such character stop at 9, since 9 + 2 exceeds
        // 10.
        while (cut < nameLen && cut + (name[cut] < 0 ? 2 : 1) <= 10)
            cut += name[cut] < 0 ? 2 : 1;
        // When the last byte given is a lead byte, cut can pass nameLen by one, so it is capped.
        byte[] n = new byte[Math.min(cut, nameLen)];
        System.arraycopy(name, 0, n, 0, n.length);
        int width, dec = 0;
        if (type == 2) {
            dec = decimals;
            // One extra place is kept for the decimal point: precision 8 with 3 decimals gives
            // width 12.
            width = precision + decimals + 1;
        } else {
            width = precision;
        }
        names.add(n);
        // Field widths must fit the descriptor's single width byte, so the width is held to
        // 1..254.
        fields.add(new int[]{type, Math.max(1, Math.min(width, 254)), dec});
        return fields.size() - 1;
    }

    private byte[][] record(int rec) {
        // Missing rows up to rec are added, so setting record 5 first also creates blank records 0
        // to 4.
        while (records.size() <= rec)
            records.add(new byte[fields.size()][]);
        return records.get(rec);
    }

    public void setValue(int rec, int field, String value) {
        try {
            // Null is stored as an empty value; if GB2312 were unsupported, the call would set
            // nothing.
            byte[] b = value == null ? new byte[0] : value.getBytes("GB2312");
            setValue(rec, field, b, b.length);
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    public void setValue(int rec, int field, double value) {
        int[] f = fields.get(field);
        // Double fields use their own decimals, so 2 decimals turn 3.14159 into 3.14. Other types
        // are rounded to a whole number, so 2.5 becomes 3.
        String s = f[0] == 2 ? String.format(Locale.ENGLISH, "%." + f[2] + "f", value)
                : String.valueOf(Math.round(value));
        setValue(rec, field, s);
    }

    public void setValue(int rec, int field, byte[] value, int len) {
        // Copies the first len bytes, so the caller may reuse its buffer.
        byte[] b = new byte[len];
        System.arraycopy(value, 0, b, 0, len);
        record(rec)[field] = b;
    }

    public boolean close() {
        // With nothing opened, or already closed, there is nothing to write and the call counts as
        // success.
        if (path == null)
            return true;
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
            try {
                write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // The path is cleared on failure too, so a later close returns true without writing.
            path = null;
            return false;
        }
        path = null;
        return true;
    }

    private void write(OutputStream out) throws IOException {
        // Starts at 1 for the deletion flag byte that begins every record.
        int recordLength = 1;
        for (int[] f : fields)
            recordLength += f[1];
        // The 32-byte file header, one 32-byte descriptor per field and the 0x0D terminator byte:
        // 3 fields give 129.
        int headerLength = 32 + 32 * fields.size() + 1;
        Calendar now = Calendar.getInstance();
        byte[] h = new byte[32];
        // 3 marks dBASE III without memo; bytes 1 to 3 hold the year since 1900 and the month and
        // day of the write.
        h[0] = 3;
        h[1] = (byte) (now.get(Calendar.YEAR) - 1900);
        h[2] = (byte) (now.get(Calendar.MONTH) + 1);
        h[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
        // The count and both lengths are little-endian, as the format requires.
        putInt(h, 4, records.size());
        h[8] = (byte) headerLength;
        h[9] = (byte) (headerLength >> 8);
        h[10] = (byte) recordLength;
        h[11] = (byte) (recordLength >> 8);
        h[29] = 0x4D;
        out.write(h);
        for (int i = 0; i < fields.size(); i++) {
            byte[] d = new byte[32];
            // The name is at most 10 bytes, so the rest of the 11-byte name area stays zero as its
            // terminator.
            System.arraycopy(names.get(i), 0, d, 0, names.get(i).length);
            int[] f = fields.get(i);
            // Integer and double columns are both N; byte 17 tells them apart, since it holds 0
            // decimals for integers.
            d[11] = (byte) (f[0] == 0 ? 'C' : 'N');
            d[16] = (byte) f[1];
            d[17] = (byte) f[2];
            out.write(d);
        }
        out.write(0x0D);
        for (byte[][] rec : records) {
            // A space marks the record as not deleted.
            out.write(' ');
            for (int i = 0; i < fields.size(); i++) {
                int width = fields.get(i)[1];
                // Rows created before later addField calls are shorter than the field list, and
                // their missing columns are written blank.
                byte[] v = i < rec.length && rec[i] != null ? rec[i] : new byte[0];
                // Longer values keep only their first width bytes. For example, a number 42 in
                // width 5 becomes three spaces followed by 42.
                int n = Math.min(v.length, width);
                byte[] cell = new byte[width];
                java.util.Arrays.fill(cell, (byte) ' ');
                // Text is left-aligned, numbers right-aligned.
                System.arraycopy(v, 0, cell, fields.get(i)[0] == 0 ? 0 : width - n, n);
                out.write(cell);
            }
        }
        // 0x1A is the end-of-file marker after the last record.
        out.write(0x1A);
    }

    private static void putInt(byte[] b, int at, int v) {
        // Least significant byte first.
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte) (v >> (8 * i));
    }
}
