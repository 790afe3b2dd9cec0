/*
 * Engine stand-in (see engine.h): prints one line per call, "engine: Class.Method(arg, ...)", through
 * java.lang.System.out, so that the line joins the JVM's own standard output (and what a test captures).
 */
#include <stdio.h>
#include <string.h>
#include "engine.h"

static __thread char line[8192];
static __thread size_t used;
static __thread int args;

static void put(const char *text)
{
	size_t n = strlen(text);
	if (used + n >= sizeof(line) - 2)
		n = sizeof(line) - 2 - used;
	memcpy(line + used, text, n);
	used += n;
	line[used] = 0;
}

static void next_arg(void)
{
	if (args++)
		put(", ");
}

void call_begin(const char *name)
{
	used = 0;
	args = 0;
	put("engine: ");
	put(name);
	put("(");
}

void arg_z(jboolean value)
{
	next_arg();
	put(value ? "true" : "false");
}

void arg_i(jlong value)
{
	char text[32];
	next_arg();
	snprintf(text, sizeof(text), "%lld", (long long)value);
	put(text);
}

void arg_d(jdouble value)
{
	char text[64];
	next_arg();
	snprintf(text, sizeof(text), "%g", value);
	put(text);
}

void arg_s(JNIEnv *env, jstring value)
{
	next_arg();
	if (!value) {
		put("null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	put("\"");
	put(chars ? chars : "");
	put("\"");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

/* An object is shown by its class name, an array also by its length. */
void arg_o(JNIEnv *env, jobject value)
{
	next_arg();
	if (!value) {
		put("null");
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, value);
	jclass meta = (*env)->GetObjectClass(env, cls);
	jmethodID getName = (*env)->GetMethodID(env, meta, "getName", "()Ljava/lang/String;");
	jstring name = (jstring)(*env)->CallObjectMethod(env, cls, getName);
	const char *chars = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
	put("<");
	put(chars ? chars : "?");
	if (chars && chars[0] == '[') {
		char text[32];
		snprintf(text, sizeof(text), " length %d", (int)(*env)->GetArrayLength(env, (jarray)value));
		put(text);
	}
	put(">");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, name, chars);
}

void call_end(JNIEnv *env)
{
	put(")");
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
