/*
 * Writes a hand-made .einf file and reads it with ShapeFileReader2. It checks the first record's
 * fields and that reading stops at the empty second line. It then checks that opening a missing
 * bounds file or .dbf file returns false.
 */
package com.garnovex.southshapelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/** The .einf bounds file and the .dbf reader on good, short and missing input. */
public class ShapeFileReader2Test {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void readsBoundsUntilALineWithTooFewFields() throws Exception {
        File file = dir.newFile("road0.einf");
        FileOutputStream out = new FileOutputStream(file);
        // Line one has eight fields, line two is empty, line three has six and line four has eight
        // again.
        out.write("3,7,-16777216,2,10.5,20.5,30,40\n\n4,8,0,1,1,2\n5,9,0,1,1,2,3,4\n".getBytes("UTF-8"));
        out.close();

        ShapeFileReader2 reader = new ShapeFileReader2();
        assertTrue(reader.open(file.getPath()));
        ShapeRecord record = new ShapeRecord();
        assertTrue(reader.readRecord(record));
        assertEquals(3, record.getId());
        assertEquals(7, record.getRecordIndex());
        // -16777216 is 0xFF000000 as a signed int.
        assertEquals(0xFF000000, record.getColor());
        assertEquals(20.5f, record.getMaxX(), 0);
        // The sixth field is max X and the seventh is min Y.
        assertEquals(30f, record.getMinY(), 0);
        // The empty line ends reading, so the valid fourth line is never returned.
        assertFalse(reader.readRecord(record));
        reader.close();

        // The reader is reused after close, and opening a missing file fails.
        assertFalse(reader.open(dir.getRoot() + "/missing0.einf"));
        assertFalse(new ShapeFile().load(dir.getRoot() + "/missing.dbf"));
    }
}
