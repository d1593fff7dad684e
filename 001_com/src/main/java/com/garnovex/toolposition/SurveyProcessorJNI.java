/*
 * Declares the native entry points for a tool-position survey library. Static native methods
 * create and delete three value structures (ToolDistance, ToolAngle, ToolCoordinate) and eight
 * offset classes, read and write their fields, and call the offset classes' methods, with each
 * native object identified by an address held in a long. Calls also run the other way: the public
 * static SwigDirector_ methods are up-calls that native code makes into a Java object, so Java
 * subclasses can supply the behaviour of the native virtual methods. The static initializer loads
 * the native library and then runs swig_module_init, and both must succeed before any other member
 * works.
 */
package com.garnovex.toolposition;

/**
 * Holder of the JNI bindings only: it has no instance state, and every member is static. Across
 * the native methods, jarg1 is the address of the native receiver and jarg1_ is its Java proxy.
 * Passing the proxy alongside the address keeps that Java object reachable for the whole native
 * call, so the garbage collector cannot finalize it and free the native memory while the call is
 * still running.
 */
public class SurveyProcessorJNI {
  /**
   * Returns a constant defined on the native side, so Java code reads the same value the native
   * calculations use instead of keeping its own copy. The number is not fixed here, and nothing in
   * this class caches it: each call crosses into native code again.
   */
  public final static native double PI_get();
  /**
   * Returns the native library's NULL constant as an int. It is an ordinary global value that is
   * read across the boundary. It is not a pointer and should not be compared with the long
   * addresses used elsewhere in this class.
   */
  public final static native int NULL_get();
  /**
   * Allocates a native ToolDistance and returns its address. Whoever receives the address must
   * release it exactly once through delete_ToolDistance. Releasing it twice, or using it after
   * release, works directly on freed native memory, and nothing on the Java side can detect that.
   */
  public final static native long new_ToolDistance();
  /**
   * Frees the native ToolDistance at the given address. Only the Java wrapper that owns the object
   * should make this call, and only once. A wrapper built with the ownership flag false (as the
   * up-calls further down build theirs) must never reach it.
   */
  public final static native void delete_ToolDistance(long jarg1);
  /**
   * ToolDistance has three fields, bValidity, dDistance and dDHeight, and each has a set and a get
   * entry point. Each entry point writes or reads one field of the native struct directly, with no
   * checking in Java. The validity flag is a separate field: writing dDistance does not change
   * bValidity, so a caller that fills in the values must also set the flag.
   */
  public final static native void ToolDistance_bValidity_set(long jarg1, ToolDistance jarg1_, boolean jarg2);
  public final static native boolean ToolDistance_bValidity_get(long jarg1, ToolDistance jarg1_);
  public final static native void ToolDistance_dDistance_set(long jarg1, ToolDistance jarg1_, double jarg2);
  public final static native double ToolDistance_dDistance_get(long jarg1, ToolDistance jarg1_);
  public final static native void ToolDistance_dDHeight_set(long jarg1, ToolDistance jarg1_, double jarg2);
  public final static native double ToolDistance_dDHeight_get(long jarg1, ToolDistance jarg1_);
  /**
   * Same construct, free, set and get pattern as ToolDistance, for a structure holding bValidity,
   * dAngle and dDHeight. The offset classes accept ToolAngle through SetKnownAngleAndHeight1 and
   * SetKnownAngleAndHeight2 and return it from the matching getters.
   */
  public final static native long new_ToolAngle();
  public final static native void delete_ToolAngle(long jarg1);
  public final static native void ToolAngle_bValidity_set(long jarg1, ToolAngle jarg1_, boolean jarg2);
  public final static native boolean ToolAngle_bValidity_get(long jarg1, ToolAngle jarg1_);
  public final static native void ToolAngle_dAngle_set(long jarg1, ToolAngle jarg1_, double jarg2);
  public final static native double ToolAngle_dAngle_get(long jarg1, ToolAngle jarg1_);
  public final static native void ToolAngle_dDHeight_set(long jarg1, ToolAngle jarg1_, double jarg2);
  public final static native double ToolAngle_dDHeight_get(long jarg1, ToolAngle jarg1_);
  /**
   * Construct and free entry points for ToolCoordinate, plus accessors for bValidity and the three
   * doubles dCoorN, dCoorE and dCoorH. ToolCoordinate is the type the offset classes use both for
   * known points P1 to P4 and for the result that GetOffsetCoordinate returns.
   */
  public final static native long new_ToolCoordinate();
  public final static native void delete_ToolCoordinate(long jarg1);
  public final static native void ToolCoordinate_bValidity_set(long jarg1, ToolCoordinate jarg1_, boolean jarg2);
  public final static native boolean ToolCoordinate_bValidity_get(long jarg1, ToolCoordinate jarg1_);
  /**
   * Each coordinate component is read or written alone. A caller that needs a consistent point
   * must therefore write all three components before handing the structure to an offset object,
   * because a half-updated coordinate is a valid value to these entry points.
   */
  public final static native void ToolCoordinate_dCoorN_set(long jarg1, ToolCoordinate jarg1_, double jarg2);
  public final static native double ToolCoordinate_dCoorN_get(long jarg1, ToolCoordinate jarg1_);
  public final static native void ToolCoordinate_dCoorE_set(long jarg1, ToolCoordinate jarg1_, double jarg2);
  public final static native double ToolCoordinate_dCoorE_get(long jarg1, ToolCoordinate jarg1_);
  public final static native void ToolCoordinate_dCoorH_set(long jarg1, ToolCoordinate jarg1_, double jarg2);
  public final static native double ToolCoordinate_dCoorH_get(long jarg1, ToolCoordinate jarg1_);
  /**
   * Creates a native CPositionOffset, the base class whose entry points cover every kind of known
   * input: four points, two angle-and-height pairs and two distance-and-height pairs. The eight
   * offset classes in this file all follow the same layout: constructor, destructor, virtual
   * method dispatchers, SwigExplicit variants, and ownership and director hooks.
   */
  public final static native long new_CPositionOffset();
  public final static native void delete_CPositionOffset(long jarg1);
  /**
   * Returns the survey type as a plain int. The Java side turns this code into an enum value, and
   * the up-calls below turn an enum back into an int with swigValue(), so both directions agree on
   * the same integer codes.
   */
  public final static native int CPositionOffset_GetSurveyType(long jarg1, CPositionOffset jarg1_);
  /**
   * Getters for known inputs and the result return only a native address. The caller must wrap it
   * in the matching proxy (ToolCoordinate, ToolAngle or ToolDistance) before reading fields. How
   * long that address stays valid is up to the native object that returned it, so the wrapper
   * should not outlive the offset object.
   */
  public final static native long CPositionOffset_GetKnownPointP1(long jarg1, CPositionOffset jarg1_);
  public final static native long CPositionOffset_GetKnownPointP2(long jarg1, CPositionOffset jarg1_);
  public final static native long CPositionOffset_GetKnownPointP3(long jarg1, CPositionOffset jarg1_);
  public final static native long CPositionOffset_GetKnownPointP4(long jarg1, CPositionOffset jarg1_);
  public final static native long CPositionOffset_GetKnownAngleAndHeight1(long jarg1, CPositionOffset jarg1_);
  public final static native long CPositionOffset_GetKnownAngleAndHeight2(long jarg1, CPositionOffset jarg1_);
  public final static native long CPositionOffset_GetKnownDistanceAndHeight1(long jarg1, CPositionOffset jarg1_);
  public final static native long CPositionOffset_GetKnownDistanceAndHeight2(long jarg1, CPositionOffset jarg1_);
  /**
   * Returns the address of the computed offset coordinate. Through these bindings the result is
   * only fetched, never set. It depends on the known values stored earlier through the setters, so
   * the setters for the needed inputs have to be called first.
   */
  public final static native long CPositionOffset_GetOffsetCoordinate(long jarg1, CPositionOffset jarg1_);
  /**
   * Setters take the value's address together with its proxy, which keeps the argument reachable
   * for the whole call, and return the boolean the native method reports. The result should be
   * checked, since these entry points have no other way to tell Java that the value was refused.
   */
  public final static native boolean CPositionOffset_SetKnownPointP1(long jarg1, CPositionOffset jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_SetKnownPointP2(long jarg1, CPositionOffset jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_SetKnownPointP3(long jarg1, CPositionOffset jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_SetKnownPointP4(long jarg1, CPositionOffset jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_SetKnownAngleAndHeight1(long jarg1, CPositionOffset jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_SetKnownAngleAndHeight2(long jarg1, CPositionOffset jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_SetKnownDistanceAndHeight1(long jarg1, CPositionOffset jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native boolean CPositionOffset_SetKnownDistanceAndHeight2(long jarg1, CPositionOffset jarg1_, long jarg2, ToolDistance jarg2_);
  /**
   * Calls the native InitData on the offset object. The setters and getters can be called before
   * or after it: the Java side enforces no order, and any ordering rule is left to the native
   * implementation.
   */
  public final static native void CPositionOffset_InitData(long jarg1, CPositionOffset jarg1_);
  /**
   * The SwigExplicit variants call the named class's own native implementation directly instead of
   * dispatching virtually. Under the director scheme, a proxy uses them when its Java object has
   * not overridden the method. Without them, a call that came from native code into Java and then
   * back into native code would dispatch to Java again and never end.
   */
  public final static native int CPositionOffset_GetSurveyTypeSwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_);
  /**
   * The base class has no SwigExplicit variant for SetKnownPointP1, InitData or any of its
   * getters, only for the survey type and the remaining setters. The available non-virtual paths
   * therefore differ from method to method, and that matters when a Java subclass calls up to the
   * base behaviour.
   */
  public final static native boolean CPositionOffset_SetKnownPointP2SwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_SetKnownPointP3SwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_SetKnownPointP4SwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_SetKnownAngleAndHeight1SwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_SetKnownAngleAndHeight2SwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_SetKnownDistanceAndHeight1SwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native boolean CPositionOffset_SetKnownDistanceAndHeight2SwigExplicitCPositionOffset(long jarg1, CPositionOffset jarg1_, long jarg2, ToolDistance jarg2_);
  /**
   * Switches who owns the native object behind a director proxy. The boolean selects whether Java
   * takes over the native memory or gives it back to native code, and the long is the object's
   * address. It has to be used together with the Java wrapper's own ownership flag so the object
   * is freed exactly once.
   */
  public final static native void CPositionOffset_change_ownership(CPositionOffset jarg1, long jarg2, boolean jarg3);
  /**
   * Links a native director object to its Java proxy, so native virtual calls reach the
   * SwigDirector_ up-calls below. The first boolean is the memory-ownership flag and the second
   * selects how the native side holds its reference to the Java object; under the SWIG director
   * convention a weak reference lets the proxy be collected while still connected.
   */
  public final static native void CPositionOffset_director_connect(CPositionOffset jarg1, long jarg2, boolean jarg3, boolean jarg4);
  /**
   * Bindings for CPositionOffset_1Pt1Line1Angle. Its native entry points cover one known point
   * (P1), the first angle-and-height value and the first distance-and-height value, plus the
   * result. Each getter and setter has a plain dispatcher and a SwigExplicit variant, and InitData
   * has both here as well, unlike in the base class.
   */
  public final static native long new_CPositionOffset_1Pt1Line1Angle();
  public final static native void delete_CPositionOffset_1Pt1Line1Angle(long jarg1);
  public final static native int CPositionOffset_1Pt1Line1Angle_GetSurveyType(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetKnownAngleAndHeight1(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetKnownDistanceAndHeight1(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetKnownPointP1(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetOffsetCoordinate(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native boolean CPositionOffset_1Pt1Line1Angle_SetKnownPointP1(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_1Pt1Line1Angle_SetKnownAngleAndHeight1(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_1Pt1Line1Angle_SetKnownDistanceAndHeight1(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native void CPositionOffset_1Pt1Line1Angle_InitData(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native int CPositionOffset_1Pt1Line1Angle_GetSurveyTypeSwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetKnownAngleAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetKnownDistanceAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetKnownPointP1SwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_1Pt1Line1Angle_GetOffsetCoordinateSwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  public final static native boolean CPositionOffset_1Pt1Line1Angle_SetKnownPointP1SwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_1Pt1Line1Angle_SetKnownAngleAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_1Pt1Line1Angle_SetKnownDistanceAndHeight1SwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native void CPositionOffset_1Pt1Line1Angle_InitDataSwigExplicitCPositionOffset_1Pt1Line1Angle(long jarg1, CPositionOffset_1Pt1Line1Angle jarg1_);
  /**
   * Converts a CPositionOffset_1Pt1Line1Angle address into a CPositionOffset address. The
   * base-class part of a native object need not sit at the same address as the object itself, so
   * the Java base proxy must receive the upcast value, not the derived address; reusing the
   * derived address could make base-class calls work on the wrong memory.
   */
  public final static native long CPositionOffset_1Pt1Line1Angle_SWIGUpcast(long jarg1);
  public final static native void CPositionOffset_1Pt1Line1Angle_change_ownership(CPositionOffset_1Pt1Line1Angle jarg1, long jarg2, boolean jarg3);
  public final static native void CPositionOffset_1Pt1Line1Angle_director_connect(CPositionOffset_1Pt1Line1Angle jarg1, long jarg2, boolean jarg3, boolean jarg4);
  /**
   * Bindings for CPositionOffset_2Pt1Line1Angle. Its native entry points cover known points P1 and
   * P2 with the second angle-and-height and the second distance-and-height values, so callers fill
   * slot 2 of those two kinds, not slot 1 as with 1Pt1Line1Angle.
   */
  public final static native long new_CPositionOffset_2Pt1Line1Angle();
  public final static native void delete_CPositionOffset_2Pt1Line1Angle(long jarg1);
  public final static native int CPositionOffset_2Pt1Line1Angle_GetSurveyType(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownPointP1(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownAngleAndHeight2(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownDistanceAndHeight2(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownPointP2(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetOffsetCoordinate(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownPointP1(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownAngleAndHeight2(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownDistanceAndHeight2(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownPointP2(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_2Pt1Line1Angle_InitData(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native int CPositionOffset_2Pt1Line1Angle_GetSurveyTypeSwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownPointP1SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetKnownPointP2SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native long CPositionOffset_2Pt1Line1Angle_GetOffsetCoordinateSwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownPointP1SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  /**
   * The SwigExplicit setters for this class are listed distance before angle, while the plain
   * dispatchers above list angle first. Only the names matter for JNI linking, so this order has
   * no effect on behaviour; callers must pick methods by name, never by their position in this
   * list.
   */
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_2Pt1Line1Angle_SetKnownPointP2SwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_2Pt1Line1Angle_InitDataSwigExplicitCPositionOffset_2Pt1Line1Angle(long jarg1, CPositionOffset_2Pt1Line1Angle jarg1_);
  /**
   * Upcast for 2Pt1Line1Angle, with the same role as the other SWIGUpcast methods: it turns a
   * derived address into the address of its CPositionOffset part before that address is stored in
   * a base-class proxy.
   */
  public final static native long CPositionOffset_2Pt1Line1Angle_SWIGUpcast(long jarg1);
  public final static native void CPositionOffset_2Pt1Line1Angle_change_ownership(CPositionOffset_2Pt1Line1Angle jarg1, long jarg2, boolean jarg3);
  public final static native void CPositionOffset_2Pt1Line1Angle_director_connect(CPositionOffset_2Pt1Line1Angle jarg1, long jarg2, boolean jarg3, boolean jarg4);
  /**
   * Bindings for CPositionOffset_2Pt2Angle: known points P1 and P2, both angle-and-height slots
   * and the result, with no distance inputs among its own entry points. As in the other classes,
   * each method the class exposes has a plain dispatcher and a SwigExplicit variant.
   */
  public final static native long new_CPositionOffset_2Pt2Angle();
  public final static native void delete_CPositionOffset_2Pt2Angle(long jarg1);
  public final static native int CPositionOffset_2Pt2Angle_GetSurveyType(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownPointP1(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownPointP2(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight1(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight2(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetOffsetCoordinate(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownPointP1(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight1(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownPointP2(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight2(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native void CPositionOffset_2Pt2Angle_InitData(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native int CPositionOffset_2Pt2Angle_GetSurveyTypeSwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownPointP1SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight1SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownPointP2SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native long CPositionOffset_2Pt2Angle_GetOffsetCoordinateSwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownPointP1SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight1SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownPointP2SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight2SwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_, long jarg2, ToolAngle jarg2_);
  public final static native void CPositionOffset_2Pt2Angle_InitDataSwigExplicitCPositionOffset_2Pt2Angle(long jarg1, CPositionOffset_2Pt2Angle jarg1_);
  /**
   * Upcast for 2Pt2Angle. Every derived class has its own upcast entry point because the address
   * adjustment is a property of that particular class layout and cannot be shared.
   */
  public final static native long CPositionOffset_2Pt2Angle_SWIGUpcast(long jarg1);
  public final static native void CPositionOffset_2Pt2Angle_change_ownership(CPositionOffset_2Pt2Angle jarg1, long jarg2, boolean jarg3);
  public final static native void CPositionOffset_2Pt2Angle_director_connect(CPositionOffset_2Pt2Angle jarg1, long jarg2, boolean jarg3, boolean jarg4);
  /**
   * Bindings for CPositionOffset_2Pt2Line: known points P1 and P2, both distance-and-height slots
   * and the result, with no angle inputs among its own entry points. This is the distance-only
   * counterpart of 2Pt2Angle.
   */
  public final static native long new_CPositionOffset_2Pt2Line();
  public final static native void delete_CPositionOffset_2Pt2Line(long jarg1);
  public final static native int CPositionOffset_2Pt2Line_GetSurveyType(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownPointP1(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownPointP2(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight1(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight2(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetOffsetCoordinate(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight1(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownPointP1(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownPointP2(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight2(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native void CPositionOffset_2Pt2Line_InitData(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native int CPositionOffset_2Pt2Line_GetSurveyTypeSwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownPointP1SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownPointP2SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight1SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native long CPositionOffset_2Pt2Line_GetOffsetCoordinateSwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight1SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownPointP1SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownPointP2SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight2SwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_, long jarg2, ToolDistance jarg2_);
  public final static native void CPositionOffset_2Pt2Line_InitDataSwigExplicitCPositionOffset_2Pt2Line(long jarg1, CPositionOffset_2Pt2Line jarg1_);
  /**
   * Upcast for 2Pt2Line to its CPositionOffset base address, used whenever a 2Pt2Line object is
   * handed to code that works with the base class.
   */
  public final static native long CPositionOffset_2Pt2Line_SWIGUpcast(long jarg1);
  public final static native void CPositionOffset_2Pt2Line_change_ownership(CPositionOffset_2Pt2Line jarg1, long jarg2, boolean jarg3);
  public final static native void CPositionOffset_2Pt2Line_director_connect(CPositionOffset_2Pt2Line jarg1, long jarg2, boolean jarg3, boolean jarg4);
  /**
   * Bindings for CPositionOffset_3Pt, which works from three known points, P1 to P3, and no angle
   * or distance inputs. Its get and set entry points cover exactly those three points plus the
   * result.
   */
  public final static native long new_CPositionOffset_3Pt();
  public final static native void delete_CPositionOffset_3Pt(long jarg1);
  public final static native int CPositionOffset_3Pt_GetSurveyType(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetKnownPointP1(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetKnownPointP2(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetKnownPointP3(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetOffsetCoordinate(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native boolean CPositionOffset_3Pt_SetKnownPointP1(long jarg1, CPositionOffset_3Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_3Pt_SetKnownPointP2(long jarg1, CPositionOffset_3Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_3Pt_SetKnownPointP3(long jarg1, CPositionOffset_3Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_3Pt_InitData(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native int CPositionOffset_3Pt_GetSurveyTypeSwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetKnownPointP1SwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetKnownPointP2SwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetKnownPointP3SwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_GetOffsetCoordinateSwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native boolean CPositionOffset_3Pt_SetKnownPointP1SwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_3Pt_SetKnownPointP2SwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_3Pt_SetKnownPointP3SwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_3Pt_InitDataSwigExplicitCPositionOffset_3Pt(long jarg1, CPositionOffset_3Pt jarg1_);
  public final static native long CPositionOffset_3Pt_SWIGUpcast(long jarg1);
  public final static native void CPositionOffset_3Pt_change_ownership(CPositionOffset_3Pt jarg1, long jarg2, boolean jarg3);
  public final static native void CPositionOffset_3Pt_director_connect(CPositionOffset_3Pt jarg1, long jarg2, boolean jarg3, boolean jarg4);
  /**
   * Bindings for CPositionOffset_4Pt, the only derived class whose own entry points include all
   * four known points. P4 is otherwise reachable only through the base class.
   */
  public final static native long new_CPositionOffset_4Pt();
  public final static native void delete_CPositionOffset_4Pt(long jarg1);
  public final static native int CPositionOffset_4Pt_GetSurveyType(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP1(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP2(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP3(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP4(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetOffsetCoordinate(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP1(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP2(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP3(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP4(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_4Pt_InitData(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native int CPositionOffset_4Pt_GetSurveyTypeSwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP1SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP2SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP3SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetKnownPointP4SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_GetOffsetCoordinateSwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP1SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP2SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP3SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native boolean CPositionOffset_4Pt_SetKnownPointP4SwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_4Pt_InitDataSwigExplicitCPositionOffset_4Pt(long jarg1, CPositionOffset_4Pt jarg1_);
  public final static native long CPositionOffset_4Pt_SWIGUpcast(long jarg1);
  public final static native void CPositionOffset_4Pt_change_ownership(CPositionOffset_4Pt jarg1, long jarg2, boolean jarg3);
  public final static native void CPositionOffset_4Pt_director_connect(CPositionOffset_4Pt jarg1, long jarg2, boolean jarg3, boolean jarg4);
  /**
   * Bindings for CPositionOffset_NULL, whose own entry points cover a single known point P1, the
   * result, the survey type and InitData. The name is used as it stands.
   */
  public final static native long new_CPositionOffset_NULL();
  public final static native void delete_CPositionOffset_NULL(long jarg1);
  public final static native int CPositionOffset_NULL_GetSurveyType(long jarg1, CPositionOffset_NULL jarg1_);
  public final static native long CPositionOffset_NULL_GetKnownPointP1(long jarg1, CPositionOffset_NULL jarg1_);
  public final static native long CPositionOffset_NULL_GetOffsetCoordinate(long jarg1, CPositionOffset_NULL jarg1_);
  public final static native boolean CPositionOffset_NULL_SetKnownPointP1(long jarg1, CPositionOffset_NULL jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_NULL_InitData(long jarg1, CPositionOffset_NULL jarg1_);
  public final static native int CPositionOffset_NULL_GetSurveyTypeSwigExplicitCPositionOffset_NULL(long jarg1, CPositionOffset_NULL jarg1_);
  public final static native long CPositionOffset_NULL_GetKnownPointP1SwigExplicitCPositionOffset_NULL(long jarg1, CPositionOffset_NULL jarg1_);
  public final static native long CPositionOffset_NULL_GetOffsetCoordinateSwigExplicitCPositionOffset_NULL(long jarg1, CPositionOffset_NULL jarg1_);
  public final static native boolean CPositionOffset_NULL_SetKnownPointP1SwigExplicitCPositionOffset_NULL(long jarg1, CPositionOffset_NULL jarg1_, long jarg2, ToolCoordinate jarg2_);
  public final static native void CPositionOffset_NULL_InitDataSwigExplicitCPositionOffset_NULL(long jarg1, CPositionOffset_NULL jarg1_);
  /**
   * Upcast for CPositionOffset_NULL, closing the set of eight offset classes. Each derived class's
   * block ends with its upcast, change_ownership and director_connect entry points.
   */
  public final static native long CPositionOffset_NULL_SWIGUpcast(long jarg1);
  public final static native void CPositionOffset_NULL_change_ownership(CPositionOffset_NULL jarg1, long jarg2, boolean jarg3);
  public final static native void CPositionOffset_NULL_director_connect(CPositionOffset_NULL jarg1, long jarg2, boolean jarg3, boolean jarg4);

  /**
   * First of the director up-calls. Native code calls these static methods with the Java object
   * that owns the director and expects a raw address back. This one calls the Java
   * GetKnownPointP1, which may be overridden in a subclass, and hands back the native address of
   * the ToolCoordinate it returns.
   */
  public static long SwigDirector_CPositionOffset_GetKnownPointP1(CPositionOffset self) {
    // getCPtr extracts the address stored in the returned proxy without copying the structure, so
    // native code reads the very object the Java method returned. That object must stay alive for
    // as long as native code uses the address.
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  /**
   * Getter up-calls for points P2 to P4 repeat the P1 pattern. Each must return the address of a
   * proxy that is still alive when native code reads it, so an override should return a proxy
   * whose native memory is held elsewhere, not one that is about to be collected.
   */
  public static long SwigDirector_CPositionOffset_GetKnownPointP2(CPositionOffset self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_GetKnownPointP3(CPositionOffset self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_GetKnownPointP4(CPositionOffset self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  /**
   * Angle-and-height getter up-calls return ToolAngle addresses through ToolAngle.getCPtr. The
   * native side expects a ToolAngle layout at that address, so the proxy type used here must match
   * the native return type.
   */
  public static long SwigDirector_CPositionOffset_GetKnownAngleAndHeight1(CPositionOffset self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_GetKnownAngleAndHeight2(CPositionOffset self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  /**
   * Distance-and-height getter up-calls follow the same pattern with ToolDistance. The Java
   * override's return type is what selects which getCPtr is called.
   */
  public static long SwigDirector_CPositionOffset_GetKnownDistanceAndHeight1(CPositionOffset self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_GetKnownDistanceAndHeight2(CPositionOffset self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  /**
   * Passes the Java-side result coordinate to native code, which lets a Java subclass supply the
   * offset result itself instead of the native calculation.
   */
  public static long SwigDirector_CPositionOffset_GetOffsetCoordinate(CPositionOffset self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  /**
   * Converts the enum returned by the Java GetSurveyType into its integer code with swigValue().
   * If the method returns null, the call throws NullPointerException inside the up-call, and that
   * exception travels back into native code.
   */
  public static int SwigDirector_CPositionOffset_GetSurveyType(CPositionOffset self) {
    return self.GetSurveyType().swigValue();
  }

  /**
   * Setter up-calls receive a raw address from native code and wrap it in a temporary
   * ToolCoordinate before calling the Java setter. Under SWIG's proxy convention the second
   * argument false means the wrapper does not own that memory, so collecting it frees nothing, and
   * the native caller keeps responsibility for the object.
   */
  public static boolean SwigDirector_CPositionOffset_SetKnownPointP1(CPositionOffset self, long _value) {
    // The Java setter must not keep this temporary wrapper past the call. It points at memory that
    // the native caller may free or reuse once the up-call returns, so an override that wants the
    // value should copy the fields out.
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_SetKnownPointP2(CPositionOffset self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_SetKnownPointP3(CPositionOffset self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_SetKnownPointP4(CPositionOffset self, long _value) {
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  /**
   * Angle setter up-calls wrap the incoming address as a non-owning ToolAngle, with the same rule:
   * the wrapper is only valid for the duration of the Java call.
   */
  public static boolean SwigDirector_CPositionOffset_SetKnownAngleAndHeight1(CPositionOffset self, long _value) {
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_SetKnownAngleAndHeight2(CPositionOffset self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  /**
   * Distance setter up-calls wrap the incoming address as a non-owning ToolDistance before calling
   * the Java setter, and return its boolean unchanged to native code.
   */
  public static boolean SwigDirector_CPositionOffset_SetKnownDistanceAndHeight1(CPositionOffset self, long _value) {
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_SetKnownDistanceAndHeight2(CPositionOffset self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * Forwards a native InitData call to the Java object, so a Java override runs whenever native
   * code starts initialization. An override that needs the base behaviour must reach native code
   * without dispatching back to Java.
   */
  public static void SwigDirector_CPositionOffset_InitData(CPositionOffset self) {
    self.InitData();
  }

  /**
   * Up-calls for CPositionOffset_1Pt1Line1Angle. They include all nine getters, all eight setters
   * and InitData, not only the inputs that this class's own native entry points cover, because the
   * director mirrors every virtual method inherited from CPositionOffset.
   */
  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownPointP1(CPositionOffset_1Pt1Line1Angle self) {
    // Same conversion as the base-class up-call: it calls the possibly overridden Java getter and
    // returns the address held by the resulting proxy.
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownPointP2(CPositionOffset_1Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownPointP3(CPositionOffset_1Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownPointP4(CPositionOffset_1Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownAngleAndHeight1(CPositionOffset_1Pt1Line1Angle self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownAngleAndHeight2(CPositionOffset_1Pt1Line1Angle self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownDistanceAndHeight1(CPositionOffset_1Pt1Line1Angle self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetKnownDistanceAndHeight2(CPositionOffset_1Pt1Line1Angle self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_1Pt1Line1Angle_GetOffsetCoordinate(CPositionOffset_1Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  public static int SwigDirector_CPositionOffset_1Pt1Line1Angle_GetSurveyType(CPositionOffset_1Pt1Line1Angle self) {
    // The survey-type code for this class goes through swigValue() exactly as for the base class,
    // so a Java override must return an enum constant that has an integer code on the native side.
    return self.GetSurveyType().swigValue();
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownPointP1(CPositionOffset_1Pt1Line1Angle self, long _value) {
    // Wraps the native argument as a non-owning ToolCoordinate, as in every setter up-call. Only
    // the declared type of self differs from the base-class version.
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownPointP2(CPositionOffset_1Pt1Line1Angle self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownPointP3(CPositionOffset_1Pt1Line1Angle self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownPointP4(CPositionOffset_1Pt1Line1Angle self, long _value) {
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownAngleAndHeight1(CPositionOffset_1Pt1Line1Angle self, long _value) {
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownAngleAndHeight2(CPositionOffset_1Pt1Line1Angle self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownDistanceAndHeight1(CPositionOffset_1Pt1Line1Angle self, long _value) {
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_1Pt1Line1Angle_SetKnownDistanceAndHeight2(CPositionOffset_1Pt1Line1Angle self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * InitData up-call for 1Pt1Line1Angle. It invokes the Java InitData of the given instance,
   * whatever override that instance has.
   */
  public static void SwigDirector_CPositionOffset_1Pt1Line1Angle_InitData(CPositionOffset_1Pt1Line1Angle self) {
    self.InitData();
  }

  /**
   * Up-calls for CPositionOffset_2Pt1Line1Angle, with the same full set of getters, setters and
   * InitData. A native virtual call on a director object of this class arrives here, for example a
   * native call to GetKnownPointP2 comes in through the second method of the block.
   */
  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownPointP1(CPositionOffset_2Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownPointP2(CPositionOffset_2Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownPointP3(CPositionOffset_2Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownPointP4(CPositionOffset_2Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownAngleAndHeight1(CPositionOffset_2Pt1Line1Angle self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownAngleAndHeight2(CPositionOffset_2Pt1Line1Angle self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownDistanceAndHeight1(CPositionOffset_2Pt1Line1Angle self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetKnownDistanceAndHeight2(CPositionOffset_2Pt1Line1Angle self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_2Pt1Line1Angle_GetOffsetCoordinate(CPositionOffset_2Pt1Line1Angle self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  public static int SwigDirector_CPositionOffset_2Pt1Line1Angle_GetSurveyType(CPositionOffset_2Pt1Line1Angle self) {
    // Integer survey-type code for 2Pt1Line1Angle, obtained from the Java enum with swigValue().
    return self.GetSurveyType().swigValue();
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownPointP1(CPositionOffset_2Pt1Line1Angle self, long _value) {
    // The non-owning ToolCoordinate built here is thrown away after the Java setter returns; its
    // native memory stays with the caller.
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownPointP2(CPositionOffset_2Pt1Line1Angle self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownPointP3(CPositionOffset_2Pt1Line1Angle self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownPointP4(CPositionOffset_2Pt1Line1Angle self, long _value) {
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownAngleAndHeight1(CPositionOffset_2Pt1Line1Angle self, long _value) {
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownAngleAndHeight2(CPositionOffset_2Pt1Line1Angle self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownDistanceAndHeight1(CPositionOffset_2Pt1Line1Angle self, long _value) {
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt1Line1Angle_SetKnownDistanceAndHeight2(CPositionOffset_2Pt1Line1Angle self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * InitData up-call for 2Pt1Line1Angle, delegating straight to the Java object.
   */
  public static void SwigDirector_CPositionOffset_2Pt1Line1Angle_InitData(CPositionOffset_2Pt1Line1Angle self) {
    self.InitData();
  }

  /**
   * Up-calls for CPositionOffset_2Pt2Angle. They cover the distance getters and setters too, even
   * though this class's own native entry points take no distances, because the director keeps one
   * up-call per inherited virtual method.
   */
  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownPointP1(CPositionOffset_2Pt2Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownPointP2(CPositionOffset_2Pt2Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownPointP3(CPositionOffset_2Pt2Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownPointP4(CPositionOffset_2Pt2Angle self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight1(CPositionOffset_2Pt2Angle self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownAngleAndHeight2(CPositionOffset_2Pt2Angle self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownDistanceAndHeight1(CPositionOffset_2Pt2Angle self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetKnownDistanceAndHeight2(CPositionOffset_2Pt2Angle self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Angle_GetOffsetCoordinate(CPositionOffset_2Pt2Angle self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  public static int SwigDirector_CPositionOffset_2Pt2Angle_GetSurveyType(CPositionOffset_2Pt2Angle self) {
    // Integer survey-type code for 2Pt2Angle, obtained from the Java enum with swigValue().
    return self.GetSurveyType().swigValue();
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownPointP1(CPositionOffset_2Pt2Angle self, long _value) {
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownPointP2(CPositionOffset_2Pt2Angle self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownPointP3(CPositionOffset_2Pt2Angle self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownPointP4(CPositionOffset_2Pt2Angle self, long _value) {
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight1(CPositionOffset_2Pt2Angle self, long _value) {
    // Angle setter up-call for slot 1. The ToolAngle it builds wraps the native argument without
    // taking ownership, so the caller's object is never freed from Java.
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownAngleAndHeight2(CPositionOffset_2Pt2Angle self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownDistanceAndHeight1(CPositionOffset_2Pt2Angle self, long _value) {
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Angle_SetKnownDistanceAndHeight2(CPositionOffset_2Pt2Angle self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * InitData up-call for 2Pt2Angle, delegating straight to the Java object.
   */
  public static void SwigDirector_CPositionOffset_2Pt2Angle_InitData(CPositionOffset_2Pt2Angle self) {
    self.InitData();
  }

  /**
   * Up-calls for CPositionOffset_2Pt2Line. They include the angle accessors as well as the
   * distance ones this class's own entry points expose, mirroring every virtual method of the base
   * class.
   */
  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownPointP1(CPositionOffset_2Pt2Line self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownPointP2(CPositionOffset_2Pt2Line self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownPointP3(CPositionOffset_2Pt2Line self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownPointP4(CPositionOffset_2Pt2Line self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownAngleAndHeight1(CPositionOffset_2Pt2Line self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownAngleAndHeight2(CPositionOffset_2Pt2Line self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight1(CPositionOffset_2Pt2Line self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetKnownDistanceAndHeight2(CPositionOffset_2Pt2Line self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_2Pt2Line_GetOffsetCoordinate(CPositionOffset_2Pt2Line self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  public static int SwigDirector_CPositionOffset_2Pt2Line_GetSurveyType(CPositionOffset_2Pt2Line self) {
    // Integer survey-type code for 2Pt2Line, obtained from the Java enum with swigValue().
    return self.GetSurveyType().swigValue();
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownPointP1(CPositionOffset_2Pt2Line self, long _value) {
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownPointP2(CPositionOffset_2Pt2Line self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownPointP3(CPositionOffset_2Pt2Line self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownPointP4(CPositionOffset_2Pt2Line self, long _value) {
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownAngleAndHeight1(CPositionOffset_2Pt2Line self, long _value) {
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownAngleAndHeight2(CPositionOffset_2Pt2Line self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight1(CPositionOffset_2Pt2Line self, long _value) {
    // Distance setter up-call for slot 1. It wraps the native argument as a non-owning
    // ToolDistance and returns the Java boolean to the native caller.
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_2Pt2Line_SetKnownDistanceAndHeight2(CPositionOffset_2Pt2Line self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * InitData up-call for 2Pt2Line, delegating straight to the Java object.
   */
  public static void SwigDirector_CPositionOffset_2Pt2Line_InitData(CPositionOffset_2Pt2Line self) {
    self.InitData();
  }

  /**
   * Up-calls for CPositionOffset_3Pt. They include a P4 getter and setter even though this class's
   * own native entry points stop at P3, because the up-call set follows the virtual methods of
   * CPositionOffset.
   */
  public static long SwigDirector_CPositionOffset_3Pt_GetKnownPointP1(CPositionOffset_3Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetKnownPointP2(CPositionOffset_3Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetKnownPointP3(CPositionOffset_3Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetKnownPointP4(CPositionOffset_3Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetKnownAngleAndHeight1(CPositionOffset_3Pt self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetKnownAngleAndHeight2(CPositionOffset_3Pt self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetKnownDistanceAndHeight1(CPositionOffset_3Pt self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetKnownDistanceAndHeight2(CPositionOffset_3Pt self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_3Pt_GetOffsetCoordinate(CPositionOffset_3Pt self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  public static int SwigDirector_CPositionOffset_3Pt_GetSurveyType(CPositionOffset_3Pt self) {
    // Integer survey-type code for 3Pt, obtained from the Java enum with swigValue().
    return self.GetSurveyType().swigValue();
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownPointP1(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownPointP2(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownPointP3(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownPointP4(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownAngleAndHeight1(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownAngleAndHeight2(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownDistanceAndHeight1(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_3Pt_SetKnownDistanceAndHeight2(CPositionOffset_3Pt self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * InitData up-call for 3Pt, delegating straight to the Java object.
   */
  public static void SwigDirector_CPositionOffset_3Pt_InitData(CPositionOffset_3Pt self) {
    self.InitData();
  }

  /**
   * Up-calls for CPositionOffset_4Pt. They forward the same nine getters, eight setters and
   * InitData to the Java object as the other classes do.
   */
  public static long SwigDirector_CPositionOffset_4Pt_GetKnownPointP1(CPositionOffset_4Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetKnownPointP2(CPositionOffset_4Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetKnownPointP3(CPositionOffset_4Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetKnownPointP4(CPositionOffset_4Pt self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetKnownAngleAndHeight1(CPositionOffset_4Pt self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetKnownAngleAndHeight2(CPositionOffset_4Pt self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetKnownDistanceAndHeight1(CPositionOffset_4Pt self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetKnownDistanceAndHeight2(CPositionOffset_4Pt self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_4Pt_GetOffsetCoordinate(CPositionOffset_4Pt self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  public static int SwigDirector_CPositionOffset_4Pt_GetSurveyType(CPositionOffset_4Pt self) {
    // Integer survey-type code for 4Pt, obtained from the Java enum with swigValue().
    return self.GetSurveyType().swigValue();
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownPointP1(CPositionOffset_4Pt self, long _value) {
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownPointP2(CPositionOffset_4Pt self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownPointP3(CPositionOffset_4Pt self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownPointP4(CPositionOffset_4Pt self, long _value) {
    // P4 setter up-call. For 4Pt this matches an input the class itself exposes, and the argument
    // is still wrapped without ownership.
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownAngleAndHeight1(CPositionOffset_4Pt self, long _value) {
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownAngleAndHeight2(CPositionOffset_4Pt self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownDistanceAndHeight1(CPositionOffset_4Pt self, long _value) {
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_4Pt_SetKnownDistanceAndHeight2(CPositionOffset_4Pt self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * InitData up-call for 4Pt, delegating straight to the Java object.
   */
  public static void SwigDirector_CPositionOffset_4Pt_InitData(CPositionOffset_4Pt self) {
    self.InitData();
  }

  /**
   * Up-calls for CPositionOffset_NULL. The full set is present even though this class's own entry
   * points cover only P1 and the result, so native code can dispatch any inherited virtual method
   * to a Java subclass.
   */
  public static long SwigDirector_CPositionOffset_NULL_GetKnownPointP1(CPositionOffset_NULL self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP1());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetKnownPointP2(CPositionOffset_NULL self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP2());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetKnownPointP3(CPositionOffset_NULL self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP3());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetKnownPointP4(CPositionOffset_NULL self) {
    return ToolCoordinate.getCPtr(self.GetKnownPointP4());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetKnownAngleAndHeight1(CPositionOffset_NULL self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetKnownAngleAndHeight2(CPositionOffset_NULL self) {
    return ToolAngle.getCPtr(self.GetKnownAngleAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetKnownDistanceAndHeight1(CPositionOffset_NULL self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight1());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetKnownDistanceAndHeight2(CPositionOffset_NULL self) {
    return ToolDistance.getCPtr(self.GetKnownDistanceAndHeight2());
  }

  public static long SwigDirector_CPositionOffset_NULL_GetOffsetCoordinate(CPositionOffset_NULL self) {
    return ToolCoordinate.getCPtr(self.GetOffsetCoordinate());
  }

  public static int SwigDirector_CPositionOffset_NULL_GetSurveyType(CPositionOffset_NULL self) {
    // Integer survey-type code for CPositionOffset_NULL, obtained from the Java enum with
    // swigValue().
    return self.GetSurveyType().swigValue();
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownPointP1(CPositionOffset_NULL self, long _value) {
    return self.SetKnownPointP1(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownPointP2(CPositionOffset_NULL self, long _value) {
    return self.SetKnownPointP2(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownPointP3(CPositionOffset_NULL self, long _value) {
    return self.SetKnownPointP3(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownPointP4(CPositionOffset_NULL self, long _value) {
    return self.SetKnownPointP4(new ToolCoordinate(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownAngleAndHeight1(CPositionOffset_NULL self, long _value) {
    return self.SetKnownAngleAndHeight1(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownAngleAndHeight2(CPositionOffset_NULL self, long _value) {
    return self.SetKnownAngleAndHeight2(new ToolAngle(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownDistanceAndHeight1(CPositionOffset_NULL self, long _value) {
    return self.SetKnownDistanceAndHeight1(new ToolDistance(_value, false));
  }

  public static boolean SwigDirector_CPositionOffset_NULL_SetKnownDistanceAndHeight2(CPositionOffset_NULL self, long _value) {
    return self.SetKnownDistanceAndHeight2(new ToolDistance(_value, false));
  }

  /**
   * Last InitData up-call, delegating straight to the Java object.
   */
  public static void SwigDirector_CPositionOffset_NULL_InitData(CPositionOffset_NULL self) {
    self.InitData();
  }

  /**
   * Native module initializer. It runs once from the static block, before any other native call.
   * Under the SWIG director convention it resolves the SwigDirector_ static methods above by name
   * and signature, so renaming or removing one of them would break that lookup for native code.
   */
  private final static native void swig_module_init();
  static {
    // Loads the native library before anything else in the class can run. If it cannot be found,
    // loadLibrary throws UnsatisfiedLinkError, class initialization fails, and every later use of
    // this class throws NoClassDefFoundError instead of retrying the load.
    System.loadLibrary("ToolPositionLib");
    // Has to follow the library load, because swig_module_init is itself a native method and is
    // only bound once the library is in memory. Running it in the static block guarantees it
    // completes before any other static native method of this class is called.
    swig_module_init();
  }
}
