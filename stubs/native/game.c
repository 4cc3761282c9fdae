/*
 * Stand-in for the game's native library libgame (the Cocos2d-x game itself is not rebuilt): the
 * J2C* callbacks print what they receive to stderr and return null.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *name, int type, jstring str)
{
	const char *text = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	fprintf(stderr, "libgame %s(%d, %s)\n", name, type, text ? text : "null");
	fflush(stderr);
	if (text)
		(*env)->ReleaseStringUTFChars(env, str, text);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_ptvc_MainGame_J2CPayBack(JNIEnv *env, jclass cls, jstring str)
{
	print(env, "J2CPayBack", 0, str);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_ptvc_MainGame_J2CLoginBack(JNIEnv *env, jclass cls, jstring str)
{
	print(env, "J2CLoginBack", 0, str);
}

JNIEXPORT jstring JNICALL Java_com_weltador_slg01_ptvc_MainGame_J2CGetStringByType(JNIEnv *env, jclass cls, jint type, jstring str)
{
	print(env, "J2CGetStringByType", type, str);
	return NULL;
}
