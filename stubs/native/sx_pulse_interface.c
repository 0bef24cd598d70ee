/*
 * Stand-in for the vendor's native pulse and blood-pressure library (libsx_pulse_interface.so),
 * which is not available. Its first call is an online licence check, and this stand-in always
 * refuses it ({"status":0}): no key, setting or caller passes it. Every other function answers
 * failure plainly (Init returns 0, results carry status 0 or -1 pressures).
 */
#include <jni.h>

#define FN(name) Java_com_quateza_Pulse_##name

JNIEXPORT jstring JNICALL FN(pulseAuthentication)(JNIEnv *env, jobject self, jstring appId, jstring appKey) {
    return (*env)->NewStringUTF(env, "{\"status\":0}");
}
JNIEXPORT jint JNICALL FN(faceDetectionInit)(JNIEnv *env, jobject self, jstring fdPath, jstring flPath,
        jint height, jint width, jint channels, jint format) {
    return 0;
}
JNIEXPORT jstring JNICALL FN(faceDetectionCalc)(JNIEnv *env, jobject self, jbyteArray image, jint height, jint width,
        jint channels, jint format, jintArray rect, jint num, jint rotate, jint mirror) {
    return (*env)->NewStringUTF(env, "{\"status\":0}");
}
JNIEXPORT void JNICALL FN(faceDetectionDeinit)(JNIEnv *env, jobject self) {}
JNIEXPORT jint JNICALL FN(pulseMeasurementInit)(JNIEnv *env, jobject self, jint height, jint width,
        jint channels, jint format) {
    return 0;
}
JNIEXPORT jstring JNICALL FN(pulseMeasurementCalc)(JNIEnv *env, jobject self, jbyteArray image, jint height,
        jint width, jint channels, jint format, jintArray rect, jint num, jint continuous, jint interval,
        jint rotate, jint mirror) {
    return (*env)->NewStringUTF(env, "{\"status\":0,\"finish\":0}");
}
JNIEXPORT void JNICALL FN(pulseMeasurementDeinit)(JNIEnv *env, jobject self) {}
JNIEXPORT jint JNICALL FN(pressureMeasurementInit)(JNIEnv *env, jobject self, jstring pmPath) {
    return 0;
}
JNIEXPORT jstring JNICALL FN(pressureMeasurementCalc)(JNIEnv *env, jobject self, jint sex, jint age, jfloat height,
        jfloat weight, jdoubleArray mean, jdoubleArray pulse, jdoubleArray heart, jint n) {
    return (*env)->NewStringUTF(env, "{\"DBP\":-1,\"SBP\":-1}");
}
JNIEXPORT void JNICALL FN(pressureMeasurementDeinit)(JNIEnv *env, jobject self) {}
