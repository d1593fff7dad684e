/*
 * Stand-in for the image-pack library (native library "southencryptlib", not served): the SWIG
 * entry points of com.garnovex.southcxxlib.encrypt.southencryptJNI. Binary (machine-locked) .gcp
 * descriptions are refused: openFile and unEncrypt answer false, so StripLayout reads the .gcp as
 * its plain-text description. ImageLayerItem is a plain record of one pyramid level.
 */
#include <jni.h>

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_garnovex_southcxxlib_encrypt_southencryptJNI_##name

struct Level { double dx, dy; int rows, columns; };
struct Gcp { int unused; };

extern "C" {

F(jlong, new_1CGcpFile)(JNIEnv *e, jclass c) { return (jlong) new Gcp(); }
F(void, delete_1CGcpFile)(JNIEnv *e, jclass c, jlong p) { delete (Gcp *) p; }
F(jboolean, CGcpFile_1openFile)(JNIEnv *e, jclass c, jlong p, jobject o, jstring s) { return JNI_FALSE; }
F(jboolean, CGcpFile_1isEncrypt)(JNIEnv *e, jclass c, jlong p, jobject o) { return JNI_FALSE; }
F(jboolean, CGcpFile_1unEncrypt)(JNIEnv *e, jclass c, jlong p, jobject o, jstring s) { return JNI_FALSE; }
F(jboolean, CGcpFile_1isPlane)(JNIEnv *e, jclass c, jlong p, jobject o) { return JNI_FALSE; }
F(jlong, CGcpFile_1getImageLayerItem)(JNIEnv *e, jclass c, jlong p, jobject o, jint i) { return (jlong) new Level(); }
F(jdouble, CGcpFile_1getTopLeftx)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jdouble, CGcpFile_1getTopLefty)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jdouble, CGcpFile_1getTotalxScale)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jdouble, CGcpFile_1getTotalyScale)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jint, CGcpFile_1getImagePixelSizex)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jint, CGcpFile_1getImagePixelSizey)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jint, CGcpFile_1getTilePixelSizex)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jint, CGcpFile_1getTilePixelSizey)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
F(jint, CGcpFile_1getImageLayerSize)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }

F(jlong, new_1ImageLayerItem)(JNIEnv *e, jclass c) { return (jlong) new Level(); }
F(void, delete_1ImageLayerItem)(JNIEnv *e, jclass c, jlong p) { delete (Level *) p; }
F(void, ImageLayerItem_1dxScale_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jdouble v) { ((Level *) p)->dx = v; }
F(jdouble, ImageLayerItem_1dxScale_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return ((Level *) p)->dx; }
F(void, ImageLayerItem_1dyScale_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jdouble v) { ((Level *) p)->dy = v; }
F(jdouble, ImageLayerItem_1dyScale_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return ((Level *) p)->dy; }
F(void, ImageLayerItem_1nRowNumber_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jint v) { ((Level *) p)->rows = v; }
F(jint, ImageLayerItem_1nRowNumber_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return ((Level *) p)->rows; }
F(void, ImageLayerItem_1nColumnNumber_1set)(JNIEnv *e, jclass c, jlong p, jobject o, jint v) { ((Level *) p)->columns = v; }
F(jint, ImageLayerItem_1nColumnNumber_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return ((Level *) p)->columns; }

}
