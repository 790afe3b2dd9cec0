/*
 * Media engine stand-in (see forward.h): boxes the arguments of a native call, hands the call to
 * standin.webrtc.NativeMediaEngine.call(name, self, args) and unboxes its answer.
 */
#include "forward.h"

jobjectArray args_new(JNIEnv *env, int count)
{
	return (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
}

/* Puts the value of a primitive, boxed with its class's valueOf, into the arguments. */
static void put_boxed(JNIEnv *env, jobjectArray args, int index, const char *cls, const char *sig, jvalue value)
{
	jclass box = (*env)->FindClass(env, cls);
	jmethodID valueOf = (*env)->GetStaticMethodID(env, box, "valueOf", sig);
	jobject boxed = (*env)->CallStaticObjectMethodA(env, box, valueOf, &value);
	(*env)->SetObjectArrayElement(env, args, index, boxed);
	(*env)->DeleteLocalRef(env, boxed);
	(*env)->DeleteLocalRef(env, box);
}

#define PUT(kind, type, member, cls, sig) \
void put_##kind(JNIEnv *env, jobjectArray args, int index, type value) \
{ \
	jvalue v; \
	v.member = value; \
	put_boxed(env, args, index, cls, sig, v); \
}

PUT(z, jboolean, z, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;")
PUT(b, jbyte, b, "java/lang/Byte", "(B)Ljava/lang/Byte;")
PUT(c, jchar, c, "java/lang/Character", "(C)Ljava/lang/Character;")
PUT(s, jshort, s, "java/lang/Short", "(S)Ljava/lang/Short;")
PUT(i, jint, i, "java/lang/Integer", "(I)Ljava/lang/Integer;")
PUT(j, jlong, j, "java/lang/Long", "(J)Ljava/lang/Long;")
PUT(f, jfloat, f, "java/lang/Float", "(F)Ljava/lang/Float;")
PUT(d, jdouble, d, "java/lang/Double", "(D)Ljava/lang/Double;")

void put_o(JNIEnv *env, jobjectArray args, int index, jobject value)
{
	(*env)->SetObjectArrayElement(env, args, index, value);
}

/*
 * The Java part is looked up through the class loader of the org.webrtc class whose method was
 * called (JNI's FindClass does so from a native method), the loader that also holds the project.
 */
jobject forward(JNIEnv *env, const char *name, jobject self, jobjectArray args)
{
	jclass engine = (*env)->FindClass(env, "standin/webrtc/NativeMediaEngine");
	if (!engine)
		return NULL;
	jmethodID call = (*env)->GetStaticMethodID(env, engine, "call",
		"(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
	jstring method = (*env)->NewStringUTF(env, name);
	jobject result = (*env)->CallStaticObjectMethod(env, engine, call, method, self, args);
	(*env)->DeleteLocalRef(env, method);
	(*env)->DeleteLocalRef(env, args);
	(*env)->DeleteLocalRef(env, engine);
	return result;
}

/* The answer of a primitive method: the boxed value's own accessor, 0 or false when there is none. */
static jvalue unbox(JNIEnv *env, jobject value, const char *cls, const char *accessor, const char *sig)
{
	jvalue v;
	v.j = 0;
	if (!value || (*env)->ExceptionCheck(env))
		return v;
	jclass box = (*env)->FindClass(env, cls);
	jmethodID get = (*env)->GetMethodID(env, box, accessor, sig);
	switch (sig[2]) {
	case 'Z': v.z = (*env)->CallBooleanMethod(env, value, get); break;
	case 'C': v.c = (*env)->CallCharMethod(env, value, get); break;
	case 'B': v.b = (*env)->CallByteMethod(env, value, get); break;
	case 'S': v.s = (*env)->CallShortMethod(env, value, get); break;
	case 'I': v.i = (*env)->CallIntMethod(env, value, get); break;
	case 'J': v.j = (*env)->CallLongMethod(env, value, get); break;
	case 'F': v.f = (*env)->CallFloatMethod(env, value, get); break;
	default: v.d = (*env)->CallDoubleMethod(env, value, get); break;
	}
	(*env)->DeleteLocalRef(env, box);
	(*env)->DeleteLocalRef(env, value);
	return v;
}

#define RET(kind, type, member, cls, accessor, sig) \
type ret_##kind(JNIEnv *env, jobject value) \
{ \
	return unbox(env, value, cls, accessor, sig).member; \
}

RET(z, jboolean, z, "java/lang/Boolean", "booleanValue", "()Z")
RET(b, jbyte, b, "java/lang/Number", "byteValue", "()B")
RET(c, jchar, c, "java/lang/Character", "charValue", "()C")
RET(s, jshort, s, "java/lang/Number", "shortValue", "()S")
RET(i, jint, i, "java/lang/Number", "intValue", "()I")
RET(j, jlong, j, "java/lang/Number", "longValue", "()J")
RET(f, jfloat, f, "java/lang/Number", "floatValue", "()F")
RET(d, jdouble, d, "java/lang/Number", "doubleValue", "()D")
