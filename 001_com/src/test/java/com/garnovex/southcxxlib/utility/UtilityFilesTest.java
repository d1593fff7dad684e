/*
 * Round-trips three native files under a temporary folder: a saved and loaded project config, a
 * track with two nodes followed by hand-written lines, and a track remark file. Each reader
 * returns false for a missing file. The tests also give a malformed file to the project reader and
 * a remark file to the track reader to see them refused.
 */
package com.garnovex.southcxxlib.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The native project (.gp), track and track remark files, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class UtilityFilesTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void projectFileReadsBackAndRejectsOtherFiles() throws Exception {
        String path = dir.getRoot() + "/Road.gp";
        ProjectConfig config = new ProjectConfig();
        config.setProjName("Road");
        config.setDicName("DefaultTemplet2_en.gdd");
        config.setCreateTime("2026-12-15 10:00:00");
        config.setOperator("张三");
        // The operator's non-ASCII text and the remark's embedded newline are both checked after
        // loading.
        config.setRemark("line one\nline two");
        assertTrue(config.saveAsFile(path));

        ProjectConfig read = new ProjectConfig();
        assertTrue(read.loadFromFile(path));
        assertEquals("Road", read.getProjName());
        assertEquals("DefaultTemplet2_en.gdd", read.getDicName());
        assertEquals("张三", read.getOperator());
        assertEquals("line one\nline two", read.getRemark());
        // A data file that was never set reads back as an empty string.
        assertEquals("", read.getDataFile());

        assertFalse(read.loadFromFile(dir.getRoot() + "/missing.gp"));
        File other = dir.newFile("notes.gp");
        FileOutputStream out = new FileOutputStream(other);
        // A file with a .gp name and one key line is still refused. The failed load leaves the
        // values from the earlier good load in place.
        out.write("ProjName=x\n".getBytes());
        out.close();
        assertFalse(read.loadFromFile(other.getPath()));
        assertEquals("Road", read.getProjName());
    }

    @Test
    public void trackAndRemarksReadBackUntilAShortLine() throws Exception {
        String path = dir.getRoot() + "/t1.trk";
        TrackFile track = new TrackFile();
        assertTrue(track.createTrack(path));
        for (int i = 0; i < 2; i++) {
            TrackNode node = new TrackNode();
            node.setLatitude(23.1 + i);
            node.setLongitude(113.2);
            node.setAltitude(15.5);
            // Latitudes 23.1 and 24.1, with times one millisecond apart.
            node.setITime(1700000000000L + i);
            track.writeTrackNode(node);
        }
        track.close();
        // Append mode adds two raw lines after the closed track: one with only two tab fields,
        // then one with six.
        FileOutputStream out = new FileOutputStream(path, true);
        out.write("1700000000009\t1.0\n1700000000010\t1\t2\t3\t4\t5\n".getBytes());
        out.close();

        TrackFile read = new TrackFile();
        assertTrue(read.openTrack(path));
        // Only the two written nodes are read; reading stops at the short line, and the six-field
        // line after it is never reached.
        assertEquals(2, read.getTrackSize());
        assertEquals(24.1, read.getTrackNode(1).getLatitude(), 1e-9);
        assertEquals(1700000000001L, read.getTrackNode(1).getITime());
        assertFalse(read.openTrack(dir.getRoot() + "/missing.trk"));

        String remarkPath = dir.getRoot() + "/t1.Remark";
        TrackRemarkFile remarks = new TrackRemarkFile();
        assertTrue(remarks.createTrackRemark(remarkPath));
        TrackRemarkNode remark = new TrackRemarkNode();
        // A tab inside the label and semicolons in the photo list are checked to come back
        // unchanged.
        remark.setLabel("桥\t北");
        remark.setPhoto("a.jpg;b.jpg;");
        remark.setLatitude(23.5);
        remarks.writeTrackRemarkNode(remark);
        remarks.close();
        // The same object reopens its file after close to read the node back.
        assertTrue(remarks.openTrackRemark(remarkPath));
        assertEquals(1, remarks.getTrackRemarkSize());
        assertEquals("桥\t北", remarks.getTrackRemarkNode(0).getLabel());
        assertEquals("a.jpg;b.jpg;", remarks.getTrackRemarkNode(0).getPhoto());
        // The track reader refuses a remark file.
        assertFalse(new TrackFile().openTrack(remarkPath));
    }
}
