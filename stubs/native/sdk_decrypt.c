/*
 * Stand-in for the coordinate decoder libsdk_decrypt, which can't be had here: it returns the
 * coordinates it is given.
 */
#include <jni.h>

JNIEXPORT jintArray JNICALL Java_com_uu_common_geometry_GEOHelper_decrypt(JNIEnv *env, jclass cls, jint p, jint p2) {
    jint values[2] = {p, p2};
    jintArray result = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, result, 0, 2, values);
    return result;
}
