/*
 * Tests saving and loading coordinate system files: a plain round trip that must give the same
 * grid coordinates, a file whose projection type is edited to an unknown code, a missing file, and
 * a password-protected file whose parameters stay hidden until the right password is checked.
 * assertSameGrid compares two systems by projecting one geodetic point with each and requiring
 * equal north, east and height.
 */
package com.garnovex.coordtransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoordSystemConfigTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private static void assertSameGrid(CoordinateSystemParameter2 a, CoordinateSystemParameter2 b) {
    double[] n = new double[1], e = new double[1], h = new double[1], n2 = new double[1], e2 = new double[1], h2 = new double[1];
    CoordConverter.forSystem(a).geodeticToGrid(31.2, 113.4, 50, n, e, h);
    CoordConverter.forSystem(b).geodeticToGrid(31.2, 113.4, 50, n2, e2, h2);
    assertEquals(n[0], n2[0], 1e-9);
    assertEquals(e[0], e2[0], 1e-9);
    assertEquals(h[0], h2[0], 1e-9);
  }

  @Test
  public void sysFileRoundTripAndUnknownProjectType() throws Exception {
    CoordSystemConfig c = new CoordSystemConfig();
    CoordinateSystemParameter2 p = TransformTest.system(true);
    p.setElvModeFileName("geoid.grd");
    c.setCoordinateParameter(p);
    String path = dir.getRoot() + "/a.sys";
    assertTrue(c.saveFile(path));
    CoordSystemConfig r = new CoordSystemConfig();
    // load is given the folder, not the file, and still reads a.sys from it.
    assertTrue(r.load(dir.getRoot().getPath()));
    CoordinateSystemParameter2 q = r.getCoordinateSystemParameter();
    assertEquals(ProjectType.PT_GAUSS, q.getProjectType());
    assertEquals("geoid.grd", q.getElvModeFileName());
    // 114 is the central meridian set in TransformTest.system.
    assertEquals(114, r.getCentralMeridian(), 0);
    assertSameGrid(p, q);

    // An unknown type loads; reading it throws, as ProjectState expects.
    File f = new File(path);
    // The Gauss type is written as projectType=1 in the text; 42 is a code that fromValue refuses.
    String text = new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8").replace("projectType=1", "projectType=42");
    try (FileWriter w = new FileWriter(f)) {
      w.write(text);
    }
    // Loading still succeeds; only converting the stored value through fromValue throws
    // IllegalArgumentException.
    assertTrue(r.load(path));
    try {
      ProjectType.fromValue(r.getCoordinateSystemParameter().getProjectType().getValue());
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // A missing file makes load return false.
    assertFalse(r.load(dir.getRoot() + "/missing.sys"));
  }

  @Test
  public void encryptedSystemRefusedWithoutItsPassword() {
    CoordSystemConfig c = new CoordSystemConfig();
    CoordinateSystemParameter2 p = TransformTest.system(true);
    c.setCoordinateParameter(p);
    // Protects the system with a password, a machine identifier and a limit date.
    c.protect("secret", "machine-1", "2030-1-31");
    String path = dir.getRoot() + "/e.sys";
    assertTrue(c.saveFile(path));

    CoordSystemConfig r = new CoordSystemConfig();
    assertTrue(r.load(path));
    assertTrue(r.isEncrypted());
    assertFalse(r.isPasswordValid());
    // While locked, the type reads as PT_NULL; saving a copy, verifying another machine and the
    // validity check all fail, but the limit date can still be read.
    assertEquals(ProjectType.PT_NULL, r.getCoordinateSystemParameter().getProjectType());
    assertFalse(r.checkPassword("wrong"));
    assertFalse(r.saveFile(dir.getRoot() + "/copy.sys"));
    assertFalse(r.verifyMachine("machine-2"));
    assertFalse(r.isParameterValid());
    assertEquals("2030-1-31", r.getEncryptParameter().getLimitDate());

    // The right password unlocks the real parameters, which then project exactly as the original
    // did.
    assertTrue(r.checkPassword("secret"));
    assertTrue(r.verifyMachine("machine-1"));
    assertSameGrid(p, r.getCoordinateSystemParameter());
    // Saved again, it stays encrypted.
    assertTrue(r.saveFile(path));
    CoordSystemConfig again = new CoordSystemConfig();
    again.load(path);
    assertTrue(again.isEncrypted());
    assertTrue(again.checkPassword("secret"));
  }
}
