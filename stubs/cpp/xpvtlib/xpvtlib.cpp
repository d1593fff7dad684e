/*
 * Stand-in for the xPos positioning engine (native library "xpvtlib", not served): the SWIG entry
 * points of com.quavera.xpos.xpvtlibJNI, doing nothing. The engine opens the receiver's serial port
 * itself (cc, gg); here no port opens, so the internal xPos link stops at the device.
 */
#include <jni.h>

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_quavera_xpos_xpvtlibJNI_##name

extern "C" {

F(jlong, new_1CxPVTPosition)(JNIEnv *e, jclass c) { return 1; }
F(void, delete_1CxPVTPosition)(JNIEnv *e, jclass c, jlong p) {}
F(jstring, CxPVTPosition_1GetVersion)(JNIEnv *e, jclass c, jlong p, jobject o) { return e->NewStringUTF("xpvtlib stand-in"); }
F(jboolean, CxPVTPosition_1IsxPosSol)(JNIEnv *e, jclass c, jlong p, jobject o) { return JNI_FALSE; }
F(void, CxPVTPosition_1RegxPVTOutputListener)(JNIEnv *e, jclass c, jlong p, jobject o, jlong l, jobject lo) {}
F(void, CxPVTPosition_1SetLog)(JNIEnv *e, jclass c, jlong p, jobject o, jstring s) {}
F(void, CxPVTPosition_1SetSatelliteSystem)(JNIEnv *e, jclass c, jlong p, jobject o, jboolean a, jboolean b, jboolean d, jboolean f, jboolean g) {}
F(void, CxPVTPosition_1SetxPVTParams)(JNIEnv *e, jclass c, jlong p, jobject o, jint a, jint b, jint d, jboolean f, jboolean g) {}
F(void, CxPVTPosition_1UnRegxPVTOutputListener)(JNIEnv *e, jclass c, jlong p, jobject o) {}
F(void, CxPVTPosition_1aa)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray b, jint n) {}
F(void, CxPVTPosition_1bb)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray b, jint n) {}
F(jboolean, CxPVTPosition_1cc)(JNIEnv *e, jclass c, jlong p, jobject o, jstring s, jint a, jint b) { return JNI_FALSE; }
F(jboolean, CxPVTPosition_1dd)(JNIEnv *e, jclass c, jlong p, jobject o) { return JNI_FALSE; }
F(jboolean, CxPVTPosition_1ee)(JNIEnv *e, jclass c, jlong p, jobject o) { return JNI_FALSE; }
F(jboolean, CxPVTPosition_1ff)(JNIEnv *e, jclass c, jlong p, jobject o) { return JNI_FALSE; }
F(jboolean, CxPVTPosition_1gg)(JNIEnv *e, jclass c, jlong p, jobject o, jstring s, jint a) { return JNI_FALSE; }
F(void, CxPVTPosition_1hh)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray b, jint n) {}
F(void, CxPVTPosition_1ii)(JNIEnv *e, jclass c, jlong p, jobject o, jbyteArray b, jint n, jbyteArray b2, jint n2) {}
F(void, xPVTOutputListener_1OnGNSSDecodeRespondBack)(JNIEnv *e, jclass c, jlong p, jobject o, jlong r, jobject ro) {}
F(void, xPVTOutputListener_1OnRTCMDecodeRespondBack)(JNIEnv *e, jclass c, jlong p, jobject o, jlong r, jobject ro) {}
F(void, xPVTOutputListener_1OnRTKRespondBack)(JNIEnv *e, jclass c, jlong p, jobject o, jlong r, jobject ro) {}
F(void, xPVTOutputListener_1change_1ownership)(JNIEnv *e, jclass c, jobject o, jlong p, jboolean t) {}
F(void, xPVTOutputListener_1director_1connect)(JNIEnv *e, jclass c, jobject o, jlong p, jboolean m, jboolean w) {}
F(jlong, new_1xPVTOutputListener)(JNIEnv *e, jclass c) { return 1; }
F(void, delete_1xPVTOutputListener)(JNIEnv *e, jclass c, jlong p) {}
F(jstring, RespondData_1Buffer_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return e->NewStringUTF(""); }
F(jint, RespondData_1nLength_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(void, RespondData_1Buffer_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jstring s) {}
F(void, RespondData_1nLength_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jint n) {}
F(jlong, new_1RespondData)(JNIEnv *e, jclass c) { return 1; }
F(void, delete_1RespondData)(JNIEnv *e, jclass c, jlong p) {}
F(jstring, NAVFILE_1get)(JNIEnv *e, jclass c) { return e->NewStringUTF(""); }
F(jint, RESPOND_1BUFFER_1MAX_1get)(JNIEnv *e, jclass c) { return 0; }
F(jint, NULL_1get)(JNIEnv *e, jclass c) { return 0; }
F(void, swig_1module_1init)(JNIEnv *e, jclass c) {}
}
