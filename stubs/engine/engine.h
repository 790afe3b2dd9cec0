/*
 * Stand-in for the native engine (the 1cem, starter and optional libraries that com.e1c.mobile.App loads),
 * which can't be had here. Every native method of the project's classes gets a JNI function (written by
 * build/engine-standin.py into engine.c) that prints its call and arguments on one line to standard output
 * (through System.out) and returns a plain value: 0, false, null, an empty string or an empty array;
 * App.NativeLoadLibs returns true, Utils.NativeLoadString its key and NativeFileInputStream's reads -1 (the
 * end of the stream). It runs no logic of the program and calls nothing back.
 */
#ifndef ENGINE_STANDIN_H
#define ENGINE_STANDIN_H

#include <jni.h>

void call_begin(const char *name);
void arg_z(jboolean value);
void arg_i(jlong value);
void arg_d(jdouble value);
void arg_s(JNIEnv *env, jstring value);
void arg_o(JNIEnv *env, jobject value);
void call_end(JNIEnv *env);

#endif
