// ToolPositionLib: the offset (indirect) survey library behind com.garnovex.toolposition.SurveyProcessorJNI.
//
// Plane geometry in grid coordinates: N (x, northing) first, E (y, easting) second, H height.
// Angles are decimal degrees; an azimuth runs clockwise from north (as GeoUtils.azimuth).
// Where two points A (P1) and B (P2) fix a base line, the unknown point P lies on the left of
// A->B (A, B, P counterclockwise on the map), the usual layout of intersection formulas.
//
//   1Pt1Line1Angle  polar: P = P1 + distance 1 along azimuth angle 1; H = H1 + height of angle 1.
//   2Pt1Line1Angle  angle 2 at A between AB and AP, distance 2 = |AP|; H = HA + height of angle 2.
//   2Pt2Angle       forward intersection: angle 1 at A, angle 2 at B (cotangent formula).
//   2Pt2Line        distance intersection: distance 1 = |AP|, distance 2 = |BP|.
//   3Pt             centre of the circle through P1, P2, P3; H = mean of the three heights.
//   4Pt             intersection of line P1P2 with line P3P4; H interpolated along both lines.
// With two known points H is the mean of the heights carried from each (H + its height value).
// The result is marked invalid when a known point it needs is invalid or the geometry has no
// solution (coincident points, parallel lines, collinear points, distances that do not meet).
//
// The JNI layer follows the SWIG layout of SurveyProcessorJNI: objects are native addresses,
// getters return new copies that Java owns, setters copy the value. The library never calls back
// into Java (its calculations read its own fields), so director_connect, change_ownership and
// swig_module_init keep nothing.
#include <jni.h>
#include <cmath>

struct ToolCoordinate { bool bValidity; double dCoorN, dCoorE, dCoorH; };
struct ToolAngle { bool bValidity; double dAngle, dDHeight; };
struct ToolDistance { bool bValidity; double dDistance, dDHeight; };

enum SurveyOffsetType {
    SURVEY_OFFSET_TYPE_NULL, SURVEY_OFFSET_TYPE_1PT_1LINE_1ANGLE, SURVEY_OFFSET_TYPE_2PT_1LINE_1ANGLE,
    SURVEY_OFFSET_TYPE_2PT_2ANGLE, SURVEY_OFFSET_TYPE_2PT_2LINE, SURVEY_OFFSET_TYPE_4PT, SURVEY_OFFSET_TYPE_3PT
};

static const double kRad = M_PI / 180.0;

static ToolCoordinate Result(bool ok, double n, double e, double h) {
    ToolCoordinate r = {ok && std::isfinite(n) && std::isfinite(e) && std::isfinite(h), n, e, h};
    if (!r.bValidity) r.dCoorN = r.dCoorE = r.dCoorH = 0;
    return r;
}

class CPositionOffset {
public:
    ToolCoordinate P[4];
    ToolAngle A[2];
    ToolDistance D[2];
    CPositionOffset() { InitData(); }
    virtual ~CPositionOffset() {}
    virtual SurveyOffsetType GetSurveyType() { return SURVEY_OFFSET_TYPE_NULL; }
    virtual void InitData() {
        for (int i = 0; i < 4; i++) P[i] = ToolCoordinate();
        for (int i = 0; i < 2; i++) { A[i] = ToolAngle(); D[i] = ToolDistance(); }
    }
    virtual ToolCoordinate GetOffsetCoordinate() { return Result(false, 0, 0, 0); }
};

class CPositionOffset_NULL : public CPositionOffset {};

class CPositionOffset_1Pt1Line1Angle : public CPositionOffset {
public:
    SurveyOffsetType GetSurveyType() { return SURVEY_OFFSET_TYPE_1PT_1LINE_1ANGLE; }
    ToolCoordinate GetOffsetCoordinate() {
        double az = A[0].dAngle * kRad;
        return Result(P[0].bValidity, P[0].dCoorN + D[0].dDistance * cos(az),
                      P[0].dCoorE + D[0].dDistance * sin(az), P[0].dCoorH + A[0].dDHeight);
    }
};

class CPositionOffset_2Pt1Line1Angle : public CPositionOffset {
public:
    SurveyOffsetType GetSurveyType() { return SURVEY_OFFSET_TYPE_2PT_1LINE_1ANGLE; }
    ToolCoordinate GetOffsetCoordinate() {
        double dn = P[1].dCoorN - P[0].dCoorN, de = P[1].dCoorE - P[0].dCoorE;
        double az = atan2(de, dn) - A[1].dAngle * kRad;
        return Result(P[0].bValidity && P[1].bValidity && (dn != 0 || de != 0),
                      P[0].dCoorN + D[1].dDistance * cos(az), P[0].dCoorE + D[1].dDistance * sin(az),
                      P[0].dCoorH + A[1].dDHeight);
    }
};

class CPositionOffset_2Pt2Angle : public CPositionOffset {
public:
    SurveyOffsetType GetSurveyType() { return SURVEY_OFFSET_TYPE_2PT_2ANGLE; }
    ToolCoordinate GetOffsetCoordinate() {
        double a = A[0].dAngle, b = A[1].dAngle;
        bool ok = P[0].bValidity && P[1].bValidity && a > 0 && b > 0 && a + b < 180;
        double ca = 1 / tan(a * kRad), cb = 1 / tan(b * kRad), s = ca + cb;
        double n = (P[0].dCoorN * cb + P[1].dCoorN * ca + P[1].dCoorE - P[0].dCoorE) / s;
        double e = (P[0].dCoorE * cb + P[1].dCoorE * ca - P[1].dCoorN + P[0].dCoorN) / s;
        return Result(ok, n, e, (P[0].dCoorH + A[0].dDHeight + P[1].dCoorH + A[1].dDHeight) / 2);
    }
};

class CPositionOffset_2Pt2Line : public CPositionOffset {
public:
    SurveyOffsetType GetSurveyType() { return SURVEY_OFFSET_TYPE_2PT_2LINE; }
    ToolCoordinate GetOffsetCoordinate() {
        double dn = P[1].dCoorN - P[0].dCoorN, de = P[1].dCoorE - P[0].dCoorE, c = hypot(dn, de);
        double r1 = D[0].dDistance, r2 = D[1].dDistance;
        double along = (r1 * r1 - r2 * r2 + c * c) / (2 * c), h2 = r1 * r1 - along * along;
        bool ok = P[0].bValidity && P[1].bValidity && c > 0 && r1 >= 0 && r2 >= 0 && h2 >= 0;
        double h = sqrt(h2 > 0 ? h2 : 0);
        // Unit vector A->B is (dn, de)/c; its left normal is (de, -dn)/c.
        return Result(ok, P[0].dCoorN + (along * dn + h * de) / c, P[0].dCoorE + (along * de - h * dn) / c,
                      (P[0].dCoorH + D[0].dDHeight + P[1].dCoorH + D[1].dDHeight) / 2);
    }
};

class CPositionOffset_3Pt : public CPositionOffset {
public:
    SurveyOffsetType GetSurveyType() { return SURVEY_OFFSET_TYPE_3PT; }
    ToolCoordinate GetOffsetCoordinate() {
        double bn = P[1].dCoorN - P[0].dCoorN, be = P[1].dCoorE - P[0].dCoorE;
        double cn = P[2].dCoorN - P[0].dCoorN, ce = P[2].dCoorE - P[0].dCoorE;
        double d = 2 * (bn * ce - be * cn), b2 = bn * bn + be * be, c2 = cn * cn + ce * ce;
        return Result(P[0].bValidity && P[1].bValidity && P[2].bValidity && d != 0,
                      P[0].dCoorN + (ce * b2 - be * c2) / d, P[0].dCoorE + (bn * c2 - cn * b2) / d,
                      (P[0].dCoorH + P[1].dCoorH + P[2].dCoorH) / 3);
    }
};

class CPositionOffset_4Pt : public CPositionOffset {
public:
    SurveyOffsetType GetSurveyType() { return SURVEY_OFFSET_TYPE_4PT; }
    ToolCoordinate GetOffsetCoordinate() {
        double un = P[1].dCoorN - P[0].dCoorN, ue = P[1].dCoorE - P[0].dCoorE;
        double vn = P[3].dCoorN - P[2].dCoorN, ve = P[3].dCoorE - P[2].dCoorE;
        double wn = P[2].dCoorN - P[0].dCoorN, we = P[2].dCoorE - P[0].dCoorE;
        double den = un * ve - ue * vn, t = (wn * ve - we * vn) / den, s = (wn * ue - we * un) / den;
        double h = (P[0].dCoorH + t * (P[1].dCoorH - P[0].dCoorH) + P[2].dCoorH + s * (P[3].dCoorH - P[2].dCoorH)) / 2;
        return Result(P[0].bValidity && P[1].bValidity && P[2].bValidity && P[3].bValidity && den != 0,
                      P[0].dCoorN + t * un, P[0].dCoorE + t * ue, h);
    }
};

// ---- JNI layer -------------------------------------------------------------------------------

#define JFN(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_garnovex_toolposition_SurveyProcessorJNI_##name

// A by-value argument given as address 0 (a null or deleted Java wrapper) is refused, as SWIG does.
template <class T> static bool CopyIn(JNIEnv *env, T &slot, jlong value) {
    if (!value) {
        jclass npe = env->FindClass("java/lang/NullPointerException");
        if (npe) env->ThrowNew(npe, "Attempt to dereference null value");
        return false;
    }
    slot = *(T *)value;
    return true;
}

JFN(jdouble, PI_1get)(JNIEnv *, jclass) { return M_PI; }
JFN(jint, NULL_1get)(JNIEnv *, jclass) { return 0; }
JFN(void, swig_1module_1init)(JNIEnv *, jclass) {}

// Records: new, delete, and a get/set pair per field (mangled record name M).
#define RECORD(M, T) \
    JFN(jlong, new_1##M)(JNIEnv *, jclass) { return (jlong) new T(); } \
    JFN(void, delete_1##M)(JNIEnv *, jclass, jlong p) { delete (T *)p; }
#define FIELD(M, T, F, J) \
    JFN(void, M##_1##F##_1set)(JNIEnv *, jclass, jlong p, jobject, J v) { ((T *)p)->F = v; } \
    JFN(J, M##_1##F##_1get)(JNIEnv *, jclass, jlong p, jobject) { return ((T *)p)->F; }

RECORD(ToolDistance, ToolDistance)
FIELD(ToolDistance, ToolDistance, bValidity, jboolean)
FIELD(ToolDistance, ToolDistance, dDistance, jdouble)
FIELD(ToolDistance, ToolDistance, dDHeight, jdouble)
RECORD(ToolAngle, ToolAngle)
FIELD(ToolAngle, ToolAngle, bValidity, jboolean)
FIELD(ToolAngle, ToolAngle, dAngle, jdouble)
FIELD(ToolAngle, ToolAngle, dDHeight, jdouble)
RECORD(ToolCoordinate, ToolCoordinate)
FIELD(ToolCoordinate, ToolCoordinate, bValidity, jboolean)
FIELD(ToolCoordinate, ToolCoordinate, dCoorN, jdouble)
FIELD(ToolCoordinate, ToolCoordinate, dCoorE, jdouble)
FIELD(ToolCoordinate, ToolCoordinate, dCoorH, jdouble)

// One known value X of class C (mangled M) kept in SLOT of type T: Get/Set, plain and SwigExplicit.
#define MEMBER(M, C, X, T, SLOT) \
    JFN(jlong, M##_1Get##X)(JNIEnv *, jclass, jlong p, jobject) { return (jlong) new T(((C *)p)->SLOT); } \
    JFN(jlong, M##_1Get##X##SwigExplicit##M)(JNIEnv *, jclass, jlong p, jobject) { return (jlong) new T(((C *)p)->SLOT); } \
    JFN(jboolean, M##_1Set##X)(JNIEnv *env, jclass, jlong p, jobject, jlong v, jobject) { return CopyIn(env, ((C *)p)->SLOT, v); } \
    JFN(jboolean, M##_1Set##X##SwigExplicit##M)(JNIEnv *env, jclass, jlong p, jobject, jlong v, jobject) { return CopyIn(env, ((C *)p)->SLOT, v); }

// Every offset class: lifetime, upcast, director hooks, survey type, InitData, result, members.
#define OFFSET_CLASS(M, C) \
    JFN(jlong, new_1##M)(JNIEnv *, jclass) { return (jlong) new C(); } \
    JFN(void, delete_1##M)(JNIEnv *, jclass, jlong p) { delete (C *)p; } \
    JFN(jlong, M##_1SWIGUpcast)(JNIEnv *, jclass, jlong p) { return (jlong) static_cast<CPositionOffset *>((C *)p); } \
    JFN(void, M##_1change_1ownership)(JNIEnv *, jclass, jobject, jlong, jboolean) {} \
    JFN(void, M##_1director_1connect)(JNIEnv *, jclass, jobject, jlong, jboolean, jboolean) {} \
    JFN(jint, M##_1GetSurveyType)(JNIEnv *, jclass, jlong p, jobject) { return ((C *)p)->GetSurveyType(); } \
    JFN(jint, M##_1GetSurveyTypeSwigExplicit##M)(JNIEnv *, jclass, jlong p, jobject) { return ((C *)p)->C::GetSurveyType(); } \
    JFN(void, M##_1InitData)(JNIEnv *, jclass, jlong p, jobject) { ((C *)p)->InitData(); } \
    JFN(void, M##_1InitDataSwigExplicit##M)(JNIEnv *, jclass, jlong p, jobject) { ((C *)p)->C::InitData(); } \
    JFN(jlong, M##_1GetOffsetCoordinate)(JNIEnv *, jclass, jlong p, jobject) { \
        return (jlong) new ToolCoordinate(((C *)p)->GetOffsetCoordinate()); } \
    JFN(jlong, M##_1GetOffsetCoordinateSwigExplicit##M)(JNIEnv *, jclass, jlong p, jobject) { \
        return (jlong) new ToolCoordinate(((C *)p)->C::GetOffsetCoordinate()); } \
    MEMBER(M, C, KnownPointP1, ToolCoordinate, P[0]) \
    MEMBER(M, C, KnownPointP2, ToolCoordinate, P[1]) \
    MEMBER(M, C, KnownPointP3, ToolCoordinate, P[2]) \
    MEMBER(M, C, KnownPointP4, ToolCoordinate, P[3]) \
    MEMBER(M, C, KnownAngleAndHeight1, ToolAngle, A[0]) \
    MEMBER(M, C, KnownAngleAndHeight2, ToolAngle, A[1]) \
    MEMBER(M, C, KnownDistanceAndHeight1, ToolDistance, D[0]) \
    MEMBER(M, C, KnownDistanceAndHeight2, ToolDistance, D[1])

OFFSET_CLASS(CPositionOffset, CPositionOffset)
OFFSET_CLASS(CPositionOffset_1NULL, CPositionOffset_NULL)
OFFSET_CLASS(CPositionOffset_11Pt1Line1Angle, CPositionOffset_1Pt1Line1Angle)
OFFSET_CLASS(CPositionOffset_12Pt1Line1Angle, CPositionOffset_2Pt1Line1Angle)
OFFSET_CLASS(CPositionOffset_12Pt2Angle, CPositionOffset_2Pt2Angle)
OFFSET_CLASS(CPositionOffset_12Pt2Line, CPositionOffset_2Pt2Line)
OFFSET_CLASS(CPositionOffset_13Pt, CPositionOffset_3Pt)
OFFSET_CLASS(CPositionOffset_14Pt, CPositionOffset_4Pt)
