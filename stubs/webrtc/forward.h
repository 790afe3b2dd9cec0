/*
 * Stand-in for WebRTC's native library (libjingle_peerconnection_so), the media engine under the
 * org.webrtc Java classes, which has no build for this host. Every native method of those classes gets
 * a JNI function (written by build/webrtc-standin.py into webrtc.c) that boxes its arguments and hands
 * them, with the method's name and object, to the Java part of the stand-in,
 * standin.webrtc.NativeMediaEngine (stubs/java), and returns its answer: 0, false or null where that
 * part gives none. It sends and receives no media.
 */
#ifndef WEBRTC_STANDIN_H
#define WEBRTC_STANDIN_H

#include <jni.h>

jobjectArray args_new(JNIEnv *env, int count);
void put_z(JNIEnv *env, jobjectArray args, int index, jboolean value);
void put_b(JNIEnv *env, jobjectArray args, int index, jbyte value);
void put_c(JNIEnv *env, jobjectArray args, int index, jchar value);
void put_s(JNIEnv *env, jobjectArray args, int index, jshort value);
void put_i(JNIEnv *env, jobjectArray args, int index, jint value);
void put_j(JNIEnv *env, jobjectArray args, int index, jlong value);
void put_f(JNIEnv *env, jobjectArray args, int index, jfloat value);
void put_d(JNIEnv *env, jobjectArray args, int index, jdouble value);
void put_o(JNIEnv *env, jobjectArray args, int index, jobject value);
jobject forward(JNIEnv *env, const char *name, jobject self, jobjectArray args);
jboolean ret_z(JNIEnv *env, jobject value);
jbyte ret_b(JNIEnv *env, jobject value);
jchar ret_c(JNIEnv *env, jobject value);
jshort ret_s(JNIEnv *env, jobject value);
jint ret_i(JNIEnv *env, jobject value);
jlong ret_j(JNIEnv *env, jobject value);
jfloat ret_f(JNIEnv *env, jobject value);
jdouble ret_d(JNIEnv *env, jobject value);

#endif
