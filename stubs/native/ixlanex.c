/*
 * STAND-IN for the device's motion engine (library "ixlanex", Java side adas.swig.swig_adasJNI).
 * The real engine can't be had; this plain replacement lets the library's code run. Its rules,
 * each computed from the input of one process_step call:
 *   motion:    |linear acc| > 20 m/s^2 -> SuddenBump (9); forward linear acc (axis 1) < -4 m/s^2
 *              -> SuddenBrake (7), > 4 -> QuickAcc (6); GPS valid (gps[5] == 1) with speed
 *              gps[4] == 0 -> Stop (2); else RUN (3).
 *   direction: yaw rate gyro[2] (deg/s, left positive) > 30 -> SuddenTurnLeft, > 10 -> TurnLeft,
 *              < -30 -> SuddenTurnRight, < -10 -> TurnRight; else Forward.
 *   turnAngle: the yaw summed between calls, each call a 0.04 s step (the caller's pace).
 * Enum values are 0.. in declaration order. adas_jni_init / adas_jni_exit reset the sum.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int motion;
    int slope;
    int keepTime;
    int direction;
    double turnAngle;
    int safeWhenTurn;
} DetectorOutput;

enum { VMotion_Unknown, VMotion_Shutdown, VMotion_Stop, VMotion_RUN, VMotion_Acc, VMotion_Brake,
       VMotion_QuickAcc, VMotion_SuddenBrake, VMotion_Bump, VMotion_SuddenBump };
enum { VDirection_Unkown, VDirection_Forward, VDirection_Backward, VDirection_TurnLeft,
       VDirection_TurnRight, VDirection_SuddenTurnLeft, VDirection_SuddenTurnRight };

#define FN(ret, name) JNIEXPORT ret JNICALL Java_adas_swig_swig_1adasJNI_##name
#define ENUM_GET(jname, value) FN(jint, jname)(JNIEnv *env, jclass cls) { return value; }
#define FIELD(jname, ctype, jtype, field) \
    FN(void, DetectorOutput_1##jname##_1set)(JNIEnv *env, jclass cls, jlong p, jobject o, jtype v) \
    { ((DetectorOutput *)(intptr_t)p)->field = (ctype)v; } \
    FN(jtype, DetectorOutput_1##jname##_1get)(JNIEnv *env, jclass cls, jlong p, jobject o) \
    { return ((DetectorOutput *)(intptr_t)p)->field; }

ENUM_GET(VMotion_1Unknown_1get, VMotion_Unknown)
ENUM_GET(VMotion_1Shutdown_1get, VMotion_Shutdown)
ENUM_GET(VMotion_1Stop_1get, VMotion_Stop)
ENUM_GET(VMotion_1RUN_1get, VMotion_RUN)
ENUM_GET(VMotion_1Acc_1get, VMotion_Acc)
ENUM_GET(VMotion_1Brake_1get, VMotion_Brake)
ENUM_GET(VMotion_1QuickAcc_1get, VMotion_QuickAcc)
ENUM_GET(VMotion_1SuddenBrake_1get, VMotion_SuddenBrake)
ENUM_GET(VMotion_1Bump_1get, VMotion_Bump)
ENUM_GET(VMotion_1SuddenBump_1get, VMotion_SuddenBump)
ENUM_GET(VDirection_1Unkown_1get, VDirection_Unkown)
ENUM_GET(VDirection_1Forward_1get, VDirection_Forward)
ENUM_GET(VDirection_1Backward_1get, VDirection_Backward)
ENUM_GET(VDirection_1TurnLeft_1get, VDirection_TurnLeft)
ENUM_GET(VDirection_1TurnRight_1get, VDirection_TurnRight)
ENUM_GET(VDirection_1SuddenTurnLeft_1get, VDirection_SuddenTurnLeft)
ENUM_GET(VDirection_1SuddenTurnRight_1get, VDirection_SuddenTurnRight)

FIELD(motion, int, jint, motion)
FIELD(slope, int, jint, slope)
FIELD(keepTime, int, jint, keepTime)
FIELD(direction, int, jint, direction)
FIELD(turnAngle, double, jdouble, turnAngle)
FIELD(safeWhenTurn, int, jint, safeWhenTurn)

FN(jlong, new_1DetectorOutput)(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)calloc(1, sizeof(DetectorOutput));
}

FN(void, delete_1DetectorOutput)(JNIEnv *env, jclass cls, jlong p) {
    free((void *)(intptr_t)p);
}

static double turn_angle;

FN(jlong, process_1step)(JNIEnv *env, jclass cls, jdoubleArray jacc, jdoubleArray jlin,
                         jdoubleArray jgyro, jdoubleArray jgps) {
    double lin[3], gyro[3], gps[6];
    (*env)->GetDoubleArrayRegion(env, jlin, 0, 3, lin);
    (*env)->GetDoubleArrayRegion(env, jgyro, 0, 3, gyro);
    (*env)->GetDoubleArrayRegion(env, jgps, 0, 6, gps);
    DetectorOutput *out = calloc(1, sizeof(DetectorOutput));

    if (sqrt(lin[0] * lin[0] + lin[1] * lin[1] + lin[2] * lin[2]) > 20) out->motion = VMotion_SuddenBump;
    else if (lin[1] < -4) out->motion = VMotion_SuddenBrake;
    else if (lin[1] > 4) out->motion = VMotion_QuickAcc;
    else if (gps[5] == 1 && gps[4] == 0) out->motion = VMotion_Stop;
    else out->motion = VMotion_RUN;

    double yaw = gyro[2];
    if (yaw > 30) out->direction = VDirection_SuddenTurnLeft;
    else if (yaw > 10) out->direction = VDirection_TurnLeft;
    else if (yaw < -30) out->direction = VDirection_SuddenTurnRight;
    else if (yaw < -10) out->direction = VDirection_TurnRight;
    else out->direction = VDirection_Forward;

    turn_angle += yaw * 0.04;
    out->turnAngle = turn_angle;
    return (jlong)(intptr_t)out;
}

FN(jint, adas_1jni_1init)(JNIEnv *env, jclass cls) { turn_angle = 0; return 0; }

FN(jint, adas_1jni_1exit)(JNIEnv *env, jclass cls) { turn_angle = 0; return 0; }
