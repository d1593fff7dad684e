package com.garnovex.coordtransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One coordinate system and its .sys file. The file is UTF-8 text, one "key=value" a line, after
 * the first line "#coordinate system 1":
 * name (empty: the file name without extension), ellipsoid (name,a,1/f), projectType, projection
 * (six blocks of eight numbers, ";" between blocks), seven / four / correct / heightFit /
 * verticalBalance (used flag 0|1, then the slots), elvCalcType, elvModelFile.
 * An encrypted system holds instead: encrypted=1, salt, password (SHA-256 check value), machine
 * (machine id it is bound to; empty = any), limitDate ("yyyy-m-d") and data (Base64 of the IV and
 * the AES-encrypted body, keyed by the password). Its parameters stay unavailable until
 * {@link #checkPassword} accepts the password.
 */
public class CoordSystemConfig {
  private static final String HEADER = "#coordinate system 1";

  /** The limits of an encrypted system. */
  public static class EncryptParameter {
    String limitDate = "";

    public String getLimitDate() {
      return limitDate;
    }
  }

  private CoordinateSystemParameter2 parameter = new CoordinateSystemParameter2();
  private final EncryptParameter encryptParameter = new EncryptParameter();
  private String filePath = "";
  private boolean encrypted, passwordValid, machineValid, checkPending;
  private String salt = "", passwordCheck = "", machine = "", data = "";
  private byte[] key;

  public CoordSystemConfig() {
  }

  /** Reads a .sys file, or the first .sys file of a folder. False if there is none or it is unreadable. */
  public boolean load(String path) {
    File file = new File(path);
    if (file.isDirectory()) {
      File[] sys = file.listFiles((dir, name) -> name.toLowerCase().endsWith(".sys"));
      if (sys == null || sys.length == 0) return false;
      Arrays.sort(sys);
      file = sys[0];
    }
    Map<String, String> map;
    try (InputStream in = new FileInputStream(file)) {
      byte[] bytes = new byte[(int) file.length()];
      int n = 0;
      for (int r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) > 0; ) n += r;
      map = parse(new String(bytes, 0, n, StandardCharsets.UTF_8));
    } catch (IOException e) {
      return false;
    }
    if (map == null) return false;
    clear();
    filePath = file.getPath();
    checkPending = true;
    if ("1".equals(map.get("encrypted"))) {
      encrypted = true;
      salt = value(map, "salt");
      passwordCheck = value(map, "password");
      machine = value(map, "machine");
      encryptParameter.limitDate = value(map, "limitDate");
      data = value(map, "data");
      return true;
    }
    if (!read(map)) return false;
    southCoordtransformJNI.Rec r = southCoordtransformJNI.rec(CoordinateSystemParameter2.getCPtr(parameter));
    if (r.s[0].isEmpty()) r.s[0] = baseName(file.getName());
    return true;
  }

  private static String baseName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot > 0 ? fileName.substring(0, dot) : fileName;
  }

  /** Writes the system; an encrypted one only once its password was accepted, and encrypted again. */
  public boolean saveFile(String path) {
    southCoordtransformJNI.Rec r = southCoordtransformJNI.rec(CoordinateSystemParameter2.getCPtr(parameter));
    if (r.s[0].isEmpty()) r.s[0] = baseName(new File(path).getName());
    String body = write();
    StringBuilder sb = new StringBuilder(HEADER).append('\n');
    if (encrypted) {
      if (!passwordValid) return false;
      try {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] c = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(body.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, 16 + c.length);
        System.arraycopy(c, 0, all, 16, c.length);
        data = android.util.Base64.encodeToString(all, android.util.Base64.NO_WRAP);
      } catch (GeneralSecurityException e) {
        return false;
      }
      sb.append("encrypted=1\nsalt=").append(salt).append("\npassword=").append(passwordCheck)
          .append("\nmachine=").append(machine).append("\nlimitDate=").append(encryptParameter.limitDate)
          .append("\ndata=").append(data).append('\n');
    } else {
      sb.append(body);
    }
    try (OutputStream out = new FileOutputStream(path)) {
      out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
      filePath = path;
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** Makes this system encrypted with the password, bound to a machine id (empty = any), valid until limitDate. */
  void protect(String password, String machineId, String limitDate) {
    encrypted = true;
    salt = Long.toHexString(new SecureRandom().nextLong());
    passwordCheck = hex(digest("check" + salt + password));
    key = Arrays.copyOf(digest("key" + salt + password), 16);
    machine = machineId;
    encryptParameter.limitDate = limitDate;
    passwordValid = true;
    machineValid = true;
  }

  public String getFilePath() {
    return filePath;
  }

  public CoordinateSystemParameter2 getCoordinateSystemParameter() {
    return parameter;
  }

  public void setCoordinateParameter(CoordinateSystemParameter2 value) {
    parameter = value;
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  /** Accepts the password of an encrypted system and decrypts its parameters. */
  public boolean checkPassword(String password) {
    if (!encrypted) return true;
    if (password == null || !hex(digest("check" + salt + password)).equals(passwordCheck)) return false;
    key = Arrays.copyOf(digest("key" + salt + password), 16);
    try {
      byte[] all = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
      byte[] body = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
      Map<String, String> map = parse(HEADER + "\n" + new String(body, StandardCharsets.UTF_8));
      if (map == null || !read(map)) return false;
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return false;
    }
    passwordValid = true;
    return true;
  }

  /** True if the system is not bound to a machine, or bound to this one. */
  public boolean verifyMachine(String machineId) {
    machineValid = !encrypted || machine.isEmpty() || machine.equals(machineId);
    return machineValid;
  }

  public boolean isParameterValid() {
    return !encrypted || machineValid;
  }

  public boolean isPasswordValid() {
    return !encrypted || passwordValid;
  }

  public EncryptParameter getEncryptParameter() {
    return encryptParameter;
  }

  public boolean isCheckPending() {
    return checkPending;
  }

  public void setCheckPending(boolean pending) {
    checkPending = pending;
  }

  /** Drops the parameters (back to WGS84, no projection); the encryption state stays. */
  public void clearParameters() {
    parameter = new CoordinateSystemParameter2();
  }

  /** The central meridian of the projection, or 1e10 where it has none. */
  public double getCentralMeridian() {
    ProjectionParameter p = parameter.getProjectionParameter();
    switch (parameter.getProjectType()) {
      case PT_GAUSS: case PT_UTM: case PT_STEREO_GRAPHIC: case PT_DUAL_STEREO: case PT_CASSINI:
        return p.getGaussParameter().getCentralMeridian();
      case PT_MKT_TANG: case PT_MKT_CUT:
        return p.getMercatorParameter().getCentralMeridian();
      case PT_OLIQUE_MERCATOR_RSO: case PT_CASSINI_TO_RSO: case PT_OLD_CASSINI:
        return p.getRsoParameter().getCentralMeridian();
      case PT_OBLIQUE_MERCATOR_TWO:
        return p.getTwoPointParameter().getCentralMeridian();
      case PT_LAMBERT: case PT_LAMBERT_DUAL_LAT:
        return p.getLambertParameter().getCentralMeridian();
      case PT_OBLIQUE_MERCATOR: case PT_OBLIQUE_MERCATOR_HOTINE:
        return p.getObliqueMercatorParameter().getCentralMeridian();
      default:
        return 1e10;
    }
  }

  public void close() {
    reset();
  }

  /** Back to a fresh, unencrypted WGS84 system with no file. */
  public void reset() {
    clear();
  }

  private void clear() {
    parameter = new CoordinateSystemParameter2();
    filePath = "";
    encrypted = passwordValid = machineValid = checkPending = false;
    salt = passwordCheck = machine = data = "";
    encryptParameter.limitDate = "";
    key = null;
  }

  // ---- file body ----

  private static Map<String, String> parse(String text) {
    String[] lines = text.split("\r?\n");
    if (lines.length == 0 || !lines[0].trim().equals(HEADER)) return null;
    Map<String, String> map = new LinkedHashMap<>();
    for (String line : lines) {
      int i = line.indexOf('=');
      if (i > 0) map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
    }
    return map;
  }

  private static String value(Map<String, String> map, String k) {
    String v = map.get(k);
    return v == null ? "" : v;
  }

  private boolean read(Map<String, String> map) {
    try {
      CoordinateSystemParameter2 p = new CoordinateSystemParameter2();
      southCoordtransformJNI.Rec r = southCoordtransformJNI.rec(CoordinateSystemParameter2.getCPtr(p));
      r.s[0] = value(map, "name");
      String[] el = value(map, "ellipsoid").split(",");
      r.sub[0].s[0] = el[0];
      r.sub[0].d[0] = Double.parseDouble(el[1]);
      r.sub[0].d[1] = Double.parseDouble(el[2]);
      // Kept as written: an unknown type shows when it is read (ProjectState resets it).
      r.n[0] = Integer.parseInt(value(map, "projectType"));
      String[] blocks = value(map, "projection").split(";");
      for (int i = 0; i < 6; i++) numbers(blocks[i], r.sub[1].sub[i], false);
      String[] keys = {"seven", "four", "correct", "heightFit", "verticalBalance"};
      for (int i = 0; i < keys.length; i++) numbers(value(map, keys[i]), r.sub[2 + i], true);
      p.setElvCalcType(ElvCalcType.swigToEnum(Integer.parseInt(value(map, "elvCalcType"))));
      p.setElvModeFileName(value(map, "elvModelFile"));
      parameter = p;
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  private static void numbers(String text, southCoordtransformJNI.Rec rec, boolean flag) {
    String[] t = text.split(",");
    int o = flag ? 1 : 0;
    if (flag) rec.valid = "1".equals(t[0]);
    for (int i = 0; i < rec.d.length; i++) rec.d[i] = Double.parseDouble(t[i + o]);
  }

  private String write() {
    southCoordtransformJNI.Rec r = southCoordtransformJNI.rec(CoordinateSystemParameter2.getCPtr(parameter));
    StringBuilder sb = new StringBuilder();
    sb.append("name=").append(r.s[0]).append('\n');
    sb.append("ellipsoid=").append(r.sub[0].s[0]).append(',').append(r.sub[0].d[0]).append(',').append(r.sub[0].d[1]).append('\n');
    sb.append("projectType=").append(r.n[0]).append('\n');
    sb.append("projection=");
    for (int i = 0; i < 6; i++) sb.append(i > 0 ? ";" : "").append(join(r.sub[1].sub[i], false));
    sb.append('\n');
    String[] keys = {"seven", "four", "correct", "heightFit", "verticalBalance"};
    for (int i = 0; i < keys.length; i++) sb.append(keys[i]).append('=').append(join(r.sub[2 + i], true)).append('\n');
    sb.append("elvCalcType=").append(r.n[1]).append('\n');
    sb.append("elvModelFile=").append(r.s[1]).append('\n');
    return sb.toString();
  }

  private static String join(southCoordtransformJNI.Rec rec, boolean flag) {
    StringBuilder sb = new StringBuilder(flag ? (rec.valid ? "1" : "0") : "");
    for (int i = 0; i < rec.d.length; i++) sb.append(i > 0 || flag ? "," : "").append(rec.d[i]);
    return sb.toString();
  }

  private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return c;
  }

  private static byte[] digest(String s) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }
}
