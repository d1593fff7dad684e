/*
 * Stand-in for the CAD library (native library "garnovex_liboda_jni", not served) behind
 * com.garnovex.liboda.TeighaDWGJni: it cannot read DWG files. open answers false, so DwgLayer
 * reports that the file cannot be opened; read gives an empty list.
 */
#include <jni.h>

#define F(ret, name) JNIEXPORT ret JNICALL Java_com_garnovex_liboda_TeighaDWGJni_##name

extern "C" {

F(jboolean, init)(JNIEnv *e, jclass c) { return JNI_TRUE; }
F(jboolean, open)(JNIEnv *e, jclass c, jstring path) { return JNI_FALSE; }
F(jobject, read)(JNIEnv *e, jclass c) {
    jclass list = e->FindClass("java/util/ArrayList");
    return e->NewObject(list, e->GetMethodID(list, "<init>", "()V"));
}
F(jboolean, close)(JNIEnv *e, jclass c) { return JNI_TRUE; }
F(jboolean, finit)(JNIEnv *e, jclass c) { return JNI_TRUE; }

}
