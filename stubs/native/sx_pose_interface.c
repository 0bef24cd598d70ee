/*
 * Stand-in for the vendor's native pose scoring library (libsx_pose_interface.so), which is not
 * available. It implements every native of com.quateza.PoseInterface, and each result is
 * computed from its input; no exercise is really scored:
 * - an exercise's Estimate moves the posenet keypoints back by the offsets and returns them as
 *   {"status":1,"location":[x,y,...]}; overTopS and singleLeg append a status digit, 1 when the
 *   knees (points 13, 14) are closer together than the ankles (15, 16), else 0;
 * - GetFinalResult and posetureF/SEstimate take each of the 19 heatmaps' peak in the openpose
 *   output (index c*576 + y*18 + x), scaled back by the stride 8 and the scale factors (and moved
 *   by the offsets for the posture calls); the posture calls answer status 0 when the landmark
 *   .dat files are missing from the path given to their Init.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define HEATMAPS 19
#define GRID_W 18
#define GRID_H 32
#define STRIDE 8

static const char *LANDMARKS[] = {
    "sx_face_landmark_pts81.dat", "LandmarkAcromionLeft.dat", "LandmarkAcromionRight.dat",
    "LandmarkAnkleFront.dat", "LandmarkAnkleSide.dat", "LandmarkEar.dat"
};
static int landmarksF = 0;
static int landmarksS = 0;

static int landmarks_present(JNIEnv *env, jstring modelPath) {
    const char *dir = (*env)->GetStringUTFChars(env, modelPath, NULL);
    char path[4096];
    int ok = 1;
    for (size_t i = 0; i < sizeof(LANDMARKS) / sizeof(LANDMARKS[0]); i++) {
        snprintf(path, sizeof(path), "%s%s", dir, LANDMARKS[i]);
        if (access(path, R_OK) != 0) ok = 0;
    }
    (*env)->ReleaseStringUTFChars(env, modelPath, dir);
    return ok;
}

/* Appends "[v0,v1,...]" to buf. */
static void append_points(char *buf, size_t size, const int *points, int count) {
    size_t len = strlen(buf);
    len += snprintf(buf + len, size - len, "[");
    for (int i = 0; i < count; i++) {
        len += snprintf(buf + len, size - len, i ? ",%d" : "%d", points[i]);
    }
    snprintf(buf + len, size - len, "]");
}

/* The peak of each heatmap, in the image the output was computed from. */
static int heatmap_peaks(JNIEnv *env, jfloatArray output, float sx, float sy, int mx, int my, int *points) {
    jsize n = (*env)->GetArrayLength(env, output);
    if (n < HEATMAPS * GRID_W * GRID_H) return 0;
    jfloat *out = (*env)->GetFloatArrayElements(env, output, NULL);
    for (int c = 0; c < HEATMAPS; c++) {
        int best = 0;
        for (int i = 1; i < GRID_W * GRID_H; i++) {
            if (out[c * GRID_W * GRID_H + i] > out[c * GRID_W * GRID_H + best]) best = i;
        }
        points[c * 2] = (int) ((best % GRID_W) * STRIDE / sx) + mx;
        points[c * 2 + 1] = (int) ((best / GRID_W) * STRIDE / sy) + my;
    }
    (*env)->ReleaseFloatArrayElements(env, output, out, JNI_ABORT);
    return 1;
}

/* {"status":1,["message":1,]"location":[x,y,...]} of the heatmap peaks; status (and message) 0
 * and no points when !ok or the output is too short. */
static jstring peaks_result(JNIEnv *env, int ok, int with_message, jfloatArray output,
        float sx, float sy, int mx, int my) {
    int points[HEATMAPS * 2];
    char buf[1024];
    ok = ok && heatmap_peaks(env, output, sx, sy, mx, my, points);
    snprintf(buf, sizeof(buf), with_message ? "{\"status\":%d,\"message\":%d,\"location\":"
                                            : "{\"status\":%d,\"location\":", ok, ok);
    append_points(buf, sizeof(buf), points, ok ? HEATMAPS * 2 : 0);
    strcat(buf, "}");
    return (*env)->NewStringUTF(env, buf);
}

/* Keypoints moved back by the offsets; with_digit appends the knee rule's status digit. */
static jstring exercise_result(JNIEnv *env, jintArray keypoints, int mx, int my, int with_digit) {
    jsize n = (*env)->GetArrayLength(env, keypoints);
    jint *kp = (*env)->GetIntArrayElements(env, keypoints, NULL);
    int *points = malloc(sizeof(int) * (n > 0 ? n : 1));
    for (int i = 0; i < n; i++) points[i] = kp[i] - (i % 2 ? my : mx);
    int digit = 0;
    if (n >= 34) {
        digit = abs(kp[26] - kp[28]) < abs(kp[30] - kp[32]);
    }
    (*env)->ReleaseIntArrayElements(env, keypoints, kp, JNI_ABORT);
    char *buf = calloc(64 + (size_t) n * 12, 1);
    strcpy(buf, "{\"status\":1,\"location\":");
    append_points(buf, 64 + (size_t) n * 12, points, n);
    strcat(buf, "}");
    if (with_digit) strcat(buf, digit ? "1" : "0");
    jstring result = (*env)->NewStringUTF(env, buf);
    free(buf);
    free(points);
    return result;
}

#define FN(name) Java_com_quateza_PoseInterface_##name

JNIEXPORT void JNICALL FN(posetureFInit)(JNIEnv *env, jclass cls, jstring modelPath) {
    landmarksF = landmarks_present(env, modelPath);
}
JNIEXPORT jstring JNICALL FN(posetureFEstimate)(JNIEnv *env, jclass cls, jbyteArray image, jfloatArray output,
        jint cutWidth, jint cutHeight, jfloat sx, jfloat sy, jint mx, jint my) {
    return peaks_result(env, landmarksF, 1, output, sx, sy, mx, my);
}
JNIEXPORT jstring JNICALL FN(posetureFPreEstimate)(JNIEnv *env, jclass cls, jfloatArray output,
        jint cutWidth, jint cutHeight, jfloat sx, jfloat sy, jint mx, jint my) {
    return peaks_result(env, landmarksF, 1, output, sx, sy, mx, my);
}
JNIEXPORT void JNICALL FN(posetureFDestory)(JNIEnv *env, jclass cls) { landmarksF = 0; }

JNIEXPORT void JNICALL FN(posetureSInit)(JNIEnv *env, jclass cls, jstring modelPath) {
    landmarksS = landmarks_present(env, modelPath);
}
JNIEXPORT jstring JNICALL FN(posetureSEstimate)(JNIEnv *env, jclass cls, jbyteArray image, jfloatArray output,
        jint cutWidth, jint cutHeight, jfloat sx, jfloat sy, jint mx, jint my) {
    return peaks_result(env, landmarksS, 1, output, sx, sy, mx, my);
}
JNIEXPORT void JNICALL FN(posetureSDestory)(JNIEnv *env, jclass cls) { landmarksS = 0; }

#define EXERCISE(init, estimate, destroy, digit) \
    JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass cls) {} \
    JNIEXPORT jstring JNICALL FN(estimate)(JNIEnv *env, jclass cls, jintArray kp, jint mx, jint my) { \
        return exercise_result(env, kp, mx, my, digit); \
    } \
    JNIEXPORT void JNICALL FN(destroy)(JNIEnv *env, jclass cls) {}

EXERCISE(overTopSInit, overTopSEstimate, overTopSDestory, 1)
EXERCISE(singleLegInit, singleLegEstimate, singleLegDestory, 1)
EXERCISE(straightLegDInit, straightLegDEstimate, straightLegDDestory, 0)
EXERCISE(lungeSInit, lungeSEstimate, lungeSDestory, 0)
EXERCISE(oneLegDInit, oneLegDEstimate, oneLegDDestory, 0)
EXERCISE(flatSupportBInit, flatSupportBEstimate, flatSupportBDestory, 0)
EXERCISE(supinePedalInit, supinePedalEstimate, supinePedalDestory, 0)
EXERCISE(lieOnYourBackInit, lieOnYourBackEstimate, lieOnYourBackDestory, 0)
EXERCISE(pushUpMInit, pushUpMEstimate, pushUpMDestory, 0)
EXERCISE(sideSupportTopHMInit, sideSupportTopHEstimate, sideSupportTopHDestory, 0)
EXERCISE(halfwayBInit, halfwayBEstimate, halfwayBDestory, 0)
EXERCISE(squatYWInit, squatYWEstimate, squatYWDestory, 0)
EXERCISE(catStyleInit, catStyleEstimate, catStyleDestory, 0)
EXERCISE(calfStretchAfterTInit, calfStretchAfterTEstimate, calfStretchAfterTDestory, 0)
EXERCISE(thighStrethchInit, thighStrethchEstimate, thighStrethchDestory, 0)
EXERCISE(lowerLegThighSInit, lowerLegThighSEstimate, lowerLegThighSDestory, 0)
EXERCISE(hipStretchInit, hipStretchEstimate, hipStretchDestory, 0)
EXERCISE(oneLegHipBInit, oneLegHipBEstimate, oneLegHipBDestory, 0)
EXERCISE(sittingBodyInit, sittingBodyEstimate, sittingBodyDestory, 0)

JNIEXPORT jstring JNICALL FN(overTopSGetFinalResult)(JNIEnv *env, jclass cls, jfloatArray output, jfloat sx, jfloat sy) {
    return peaks_result(env, 1, 0, output, sx, sy, 0, 0);
}
JNIEXPORT jstring JNICALL FN(singleLegGetFinalResult)(JNIEnv *env, jclass cls, jfloatArray output, jfloat sx, jfloat sy) {
    return peaks_result(env, 1, 0, output, sx, sy, 0, 0);
}
