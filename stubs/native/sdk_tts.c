/*
 * Stand-in for the text-to-speech engine libsdk_tts, which can't be had here. It speaks silence:
 * 16 kHz mono 16-bit PCM, a fifth of a second for each character of the text.
 */
#include <jni.h>

#define BYTES_PER_CHAR (16000 * 2 / 5)

JNIEXPORT jint JNICALL Java_com_uu_common_hardware_audio_AudioProvider_TTSStart(JNIEnv *env, jclass cls, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_uu_common_hardware_audio_AudioProvider_TTSStop(JNIEnv *env, jclass cls) {
    return 0;
}

/* 1: the level is taken */
JNIEXPORT jint JNICALL Java_com_uu_common_hardware_audio_AudioProvider_TTSAdjustIncrease(JNIEnv *env, jclass cls, jint level) {
    return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_uu_common_hardware_audio_AudioProvider_TTSSynthText(JNIEnv *env, jclass cls, jstring text) {
    /* a new Java array is zeroed, which is silence */
    return (*env)->NewByteArray(env, (*env)->GetStringLength(env, text) * BYTES_PER_CHAR);
}
