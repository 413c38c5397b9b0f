/*
 * Stand-in for the photo decoder libwltdecode, a licensed library that can't be had here. It
 * accepts no licence: wltGetBMP writes nothing and returns 0, so no photo is ever decoded.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

/* 0 when the folder that is to hold the BMP exists, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_renrazo_android_IDCReader_IDCReaderSDK_wltInit(JNIEnv *env, jclass cls, jstring absolutePath) {
	const char *path = (*env)->GetStringUTFChars(env, absolutePath, NULL);
	const char *slash = strrchr(path, '/');
	char folder[4096];
	struct stat info;

	int length = slash == NULL ? 0 : slash == path ? 1 : (int) (slash - path);

	snprintf(folder, sizeof folder, "%.*s", length, path);
	(*env)->ReleaseStringUTFChars(env, absolutePath, path);
	return stat(length == 0 ? "." : folder, &info) == 0 && S_ISDIR(info.st_mode) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_renrazo_android_IDCReader_IDCReaderSDK_wltGetBMP(JNIEnv *env, jclass cls, jbyteArray wlt, jbyteArray lic) {
	return 0;
}
