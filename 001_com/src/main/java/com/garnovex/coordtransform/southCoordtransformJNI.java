/*
 * Emulates a native struct library in plain Java. Each Rec is a struct, and a long handle maps to
 * it through a table of weak references. ptr gives a Rec a handle the first time it is asked and
 * returns the same handle afterwards; rec resolves a handle and throws when the Rec is gone.
 * Structs made by the new_ functions are also held strongly in allocated until free. The accessor
 * functions read and write fields of the Rec behind a handle.
 */
package com.garnovex.coordtransform;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The coordinate library's JNI module, written in plain Java: the "native" structs behind the
 * SWIG-style wrappers are {@link Rec} values, and a pointer is a handle into a table of them.
 * A getter hands out the embedded struct (so get, modify in place works); a setter copies values.
 */
class southCoordtransformJNI {
  /** One struct: numbers, a valid flag, two strings, two ints and embedded structs. */
  static final class Rec {
    /**
     * Sized once at construction; copyFrom copies only the overlap when two structs differ in
     * length.
     */
    final double[] d;
    boolean valid;
    final String[] s = {"", ""};
    final int[] n = new int[2];
    final Rec[] sub;
    /**
     * 0 means no handle yet; handles start at 1, so 0 stays free to stand for null.
     */
    long ptr;

    Rec(int size, Rec... sub) {
      this.d = new double[size];
      this.sub = sub;
    }

    void copyFrom(Rec o) {
      // For example, copying an 8-slot struct into a 7-slot one copies the first 7 values and
      // ignores the eighth.
      System.arraycopy(o.d, 0, d, 0, Math.min(d.length, o.d.length));
      valid = o.valid;
      s[0] = o.s[0];
      s[1] = o.s[1];
      n[0] = o.n[0];
      n[1] = o.n[1];
      // Recurses into the embedded structs, pairing them by index up to the shorter array. The
      // target keeps its own Rec objects and their handles.
      for (int i = 0; i < sub.length && i < o.sub.length; i++) sub[i].copyFrom(o.sub[i]);
    }
  }

  /**
   * Weak references let a struct that was only wrapped, such as an embedded one or a temporary, be
   * collected once nothing in Java refers to it.
   */
  private static final Map<Long, WeakReference<Rec>> heap = new HashMap<>();
  /** The structs made by new_*: their wrappers hold only the pointer, so they live until delete_*. */
  private static final Map<Long, Rec> allocated = new HashMap<>();

  /**
   * The handle is both returned and pinned in allocated, so a new_ struct survives even though its
   * wrapper keeps only the number.
   */
  private static synchronized long alloc(Rec r) {
    long p = ptr(r);
    allocated.put(p, r);
    return p;
  }
  private static long next = 1;
  /**
   * Cleared entries are swept only when the table reaches this size. The threshold then becomes
   * twice the live count, at least 1024: 1024 entries with 600 alive gives 1200, with 300 alive
   * stays 1024.
   */
  private static int purgeAt = 1024;

  static synchronized long ptr(Rec r) {
    if (r == null) return 0;
    if (r.ptr == 0) {
      // The sweep runs before the new entry is added, so the entry being inserted is never swept.
      if (heap.size() >= purgeAt) {
        for (Iterator<WeakReference<Rec>> it = heap.values().iterator(); it.hasNext(); )
          if (it.next().get() == null) it.remove();
        purgeAt = Math.max(1024, heap.size() * 2);
      }
      r.ptr = next++;
      heap.put(r.ptr, new WeakReference<>(r));
    }
    return r.ptr;
  }

  static synchronized Rec rec(long p) {
    WeakReference<Rec> w = heap.get(p);
    Rec r = w == null ? null : w.get();
    // A handle that was freed, never issued, or whose Rec was collected fails here rather than
    // returning null.
    if (r == null) throw new NullPointerException("no coordtransform object at " + p);
    return r;
  }

  static synchronized void free(long p) {
    // After free the handle resolves nowhere; a Rec that is still reachable in Java keeps its old
    // ptr value but can no longer be found by it.
    heap.remove(p);
    allocated.remove(p);
  }

  // Struct layouts. Every projection block keeps its scale factor in slot 3 (default 1).
  static Rec newProjectionParameter() {
    // The root holds no numbers, only six 8-slot blocks.
    Rec r = new Rec(0, new Rec(8), new Rec(8), new Rec(8), new Rec(8), new Rec(8), new Rec(8));
    for (Rec b : r.sub) b.d[3] = 1;
    return r;
  }

  /**
   * A scale of 1 means no scale change; the rest start at zero, so a fresh block is the identity
   * shift.
   */
  static Rec newSeven() { Rec r = new Rec(7); r.d[6] = 1; return r; }

  /**
   * The four-parameter scale in slot 3 starts at 1 for the same reason.
   */
  static Rec newFour() { Rec r = new Rec(4); r.d[3] = 1; return r; }

  static Rec newEllipsoid() {
    Rec r = new Rec(2);
    r.s[0] = "WGS84";
    // Takes entry 0 of the Ellipsoids tables, with the name set to match.
    r.d[0] = Ellipsoids.A[0];
    r.d[1] = Ellipsoids.INV_F[0];
    return r;
  }

  // CoordinateSystemParameter: sub = ellipsoid, projection, seven, four, correct, height fit,
  // vertical balance; n = projection type, elevation type; s = name, elevation model file.
  static long new_CoordinateSystemParameter() {
    return alloc(new Rec(0, newEllipsoid(), newProjectionParameter(), newSeven(), newFour(),
        new Rec(3), new Rec(8), new Rec(8)));
  }

  static void delete_CoordinateSystemParameter(long p) { free(p); }

  /**
   * Returns the handle of the embedded struct itself, so writes through it change the parent.
   */
  private static long subGet(long p, int i) { return ptr(rec(p).sub[i]); }

  private static void subSet(long p, int i, long c) {
    // A zero handle is ignored; otherwise values are copied, so later edits to the source do not
    // reach the parent.
    if (c != 0) rec(p).sub[i].copyFrom(rec(c));
  }

  static long CoordinateSystemParameter_ellipPar_get(long p, Object self) { return subGet(p, 0); }
  static void CoordinateSystemParameter_ellipPar_set(long p, Object self, long c, Object o) { subSet(p, 0, c); }
  static long CoordinateSystemParameter_projPar_get(long p, Object self) { return subGet(p, 1); }
  static void CoordinateSystemParameter_projPar_set(long p, Object self, long c, Object o) { subSet(p, 1, c); }
  static long CoordinateSystemParameter_sevenPar_get(long p, Object self) { return subGet(p, 2); }
  static void CoordinateSystemParameter_sevenPar_set(long p, Object self, long c, Object o) { subSet(p, 2, c); }
  static long CoordinateSystemParameter_fourPar_get(long p, Object self) { return subGet(p, 3); }
  static void CoordinateSystemParameter_fourPar_set(long p, Object self, long c, Object o) { subSet(p, 3, c); }
  static long CoordinateSystemParameter_correctPar_get(long p, Object self) { return subGet(p, 4); }
  static void CoordinateSystemParameter_correctPar_set(long p, Object self, long c, Object o) { subSet(p, 4, c); }
  static long CoordinateSystemParameter_hFitPar_get(long p, Object self) { return subGet(p, 5); }
  static void CoordinateSystemParameter_hFitPar_set(long p, Object self, long c, Object o) { subSet(p, 5, c); }
  /**
   * Vertical balance has only a getter here; it is changed in place through the returned handle.
   */
  static long CoordinateSystemParameter_verBalanPar_get(long p, Object self) { return subGet(p, 6); }

  static int CoordinateSystemParameter_nProjType_get(long p, Object self) { return rec(p).n[0]; }
  static void CoordinateSystemParameter_nProjType_set(long p, Object self, int v) { rec(p).n[0] = v; }
  static int CoordinateSystemParameter_elvCalcType_get(long p, Object self) { return rec(p).n[1]; }
  static void CoordinateSystemParameter_elvCalcType_set(long p, Object self, int v) { rec(p).n[1] = v; }
  static String CoordinateSystemParameter_strName_get(long p, Object self) { return rec(p).s[0]; }
  static String CoordinateSystemParameter_strElvModeFileName_get(long p, Object self) { return rec(p).s[1]; }
  static void CoordinateSystemParameter_strElvModeFileName_set(long p, Object self, String v) { rec(p).s[1] = v; }

  // CorrectParm: d = N, E, H.
  static long new_CorrectParm() { return alloc(new Rec(3)); }
  static void delete_CorrectParm(long p) { free(p); }
  static boolean CorrectParm_bValid_get(long p, Object self) { return rec(p).valid; }
  static void CorrectParm_bValid_set(long p, Object self, boolean v) { rec(p).valid = v; }
  static double CorrectParm_dbN_get(long p, Object self) { return rec(p).d[0]; }
  static void CorrectParm_dbN_set(long p, Object self, double v) { rec(p).d[0] = v; }
  static double CorrectParm_dbE_get(long p, Object self) { return rec(p).d[1]; }
  static void CorrectParm_dbE_set(long p, Object self, double v) { rec(p).d[1] = v; }
  static double CorrectParm_dbH_get(long p, Object self) { return rec(p).d[2]; }
  static void CorrectParm_dbH_set(long p, Object self, double v) { rec(p).d[2] = v; }

  // TranParm (002's seven-parameter struct): d = X, Y, Z, RotX, RotY, RotZ, scale.
  static long new_TranParm() { return alloc(newSeven()); }
  static void delete_TranParm(long p) { free(p); }
  static boolean TranParm_bValid_get(long p, Object self) { return rec(p).valid; }
  static void TranParm_bValid_set(long p, Object self, boolean v) { rec(p).valid = v; }
  static double TranParm_dbX_get(long p, Object self) { return rec(p).d[0]; }
  static void TranParm_dbX_set(long p, Object self, double v) { rec(p).d[0] = v; }
  static double TranParm_dbY_get(long p, Object self) { return rec(p).d[1]; }
  static void TranParm_dbY_set(long p, Object self, double v) { rec(p).d[1] = v; }
  static double TranParm_dbZ_get(long p, Object self) { return rec(p).d[2]; }
  static void TranParm_dbZ_set(long p, Object self, double v) { rec(p).d[2] = v; }
  static double TranParm_dbRotX_get(long p, Object self) { return rec(p).d[3]; }
  static void TranParm_dbRotX_set(long p, Object self, double v) { rec(p).d[3] = v; }
  static double TranParm_dbRotY_get(long p, Object self) { return rec(p).d[4]; }
  static void TranParm_dbRotY_set(long p, Object self, double v) { rec(p).d[4] = v; }
  static double TranParm_dbRotZ_get(long p, Object self) { return rec(p).d[5]; }
  static void TranParm_dbRotZ_set(long p, Object self, double v) { rec(p).d[5] = v; }
  static double TranParm_dbScl_get(long p, Object self) { return rec(p).d[6]; }
  static void TranParm_dbScl_set(long p, Object self, double v) { rec(p).d[6] = v; }

  static int PT_NULL_get() { return 0; }
}
