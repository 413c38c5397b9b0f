/*
 * Stand-in for the card reader's native library libjnizysdtapi, as the reader is a device these
 * machines lack. The card on the reader is the file named by the system property idcard.file, laid
 * out as a card holds it: 256 bytes of text, 1024 bytes of photo (WLT) data, then the fingerprint.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jbyte *card;
static long cardSize;

JNIEXPORT jint JNICALL Java_com_selveTra_IDCardReader_openPort(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_selveTra_IDCardReader_closePort(JNIEnv *env, jobject self) {
	free(card);
	card = NULL;
}

/* 0 when the card file holds a whole card, which is then held; -1 and nothing held otherwise. */
JNIEXPORT jint JNICALL Java_com_selveTra_IDCardReader_read(JNIEnv *env, jobject self) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jstring path = (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system,
		"getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "idcard.file"));
	const char *name = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = name == NULL ? NULL : fopen(name, "rb");

	Java_com_selveTra_IDCardReader_closePort(env, self);
	if (name != NULL) {
		(*env)->ReleaseStringUTFChars(env, path, name);
	}
	if (file == NULL) {
		return -1;
	}
	fseek(file, 0, SEEK_END);
	cardSize = ftell(file);
	rewind(file);
	if (cardSize >= 1280) {
		card = malloc(cardSize);
		if (fread(card, 1, cardSize, file) != (size_t) cardSize) {
			Java_com_selveTra_IDCardReader_closePort(env, self);
		}
	}
	fclose(file);
	return card != NULL ? 0 : -1;
}

/* Mode 0 gives the text, 1 the photo data, 2 the fingerprint; null with no card or another mode. */
JNIEXPORT jbyteArray JNICALL Java_com_selveTra_IDCardReader_getResultOrig(JNIEnv *env, jobject self, jint mode) {
	long bounds[] = {0, 256, 1280, cardSize};
	jsize length;
	jbyteArray result;

	if (card == NULL || mode < 0 || mode > 2) {
		return NULL;
	}
	length = bounds[mode + 1] - bounds[mode];
	result = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, result, 0, length, card + bounds[mode]);
	return result;
}
