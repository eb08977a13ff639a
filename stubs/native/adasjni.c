/*
 * STAND-IN for the device's vision engine (library "adasjni", Java side
 * com.drarilio.adas.AdasJniInterface). The real engine can't be had; this plain replacement lets the
 * library's code run. Its rules, computed from the pixels and the speed (m/s, -1 unknown) it gets:
 *   bright:   a pixel whose first (up to 3) bytes are all over 200.
 *   lane:     on the bottom row, the bright pixels nearest the centre on each side are the lane
 *             marks; LDW warns left (1) or right (2) when one is within an eighth of the width from
 *             the centre (the nearer wins), else 0.
 *   car:      the lowest bright pixel of the centre column; its distance is 100 m times its height
 *             above the bottom row over the frame height (0 when no car). FCW warns (1) when
 *             distance / speed < 2.7 s with speed > 0.
 *   stop-go:  1 when the own speed is 0 and the car ahead is farther than at the last car frame.
 * adasLaneDetect, adasCarTrack, adasCarDetect take 640x360 frames, 3 bytes a pixel; adasProcessInC
 * runs lane and car at once on the size it is given. setConfig / getAdasConfig keep the three
 * enable flags (all on at start and after adasRelease); setUserInfo keeps the user record;
 * saveRegularData appends a line to adas_regular.txt under the adasInit path. verifySecretKey is the
 * licence check: it always answers 0 (not verified), no key is made or accepted. getSecureCode
 * gives the device code (AdasInterface.sDeviceCode) for the request sign.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_drarilio_adas_AdasJniInterface_##name
#define STR_LEN 128

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char path[1024];
static int ldw_state, fcw_state, stop_go;
static float car_distance;
static int ldw_enable = 1, fcw_enable = 1, stopgo_enable = 1;
static char imei[STR_LEN], prodid[STR_LEN], carid[STR_LEN], userid[STR_LEN], usernum[STR_LEN], insureid[STR_LEN];

static int bright(const jbyte *img, int w, int dim, int x, int y) {
    const unsigned char *p = (const unsigned char *)img + ((long)y * w + x) * dim;
    for (int c = 0; c < dim && c < 3; c++)
        if (p[c] <= 200) return 0;
    return 1;
}

static void lane(const jbyte *img, int w, int h, int dim) {
    int cx = w / 2, y = h - 1, left = -1, right = -1;
    for (int x = cx - 1; x >= 0 && left < 0; x--) if (bright(img, w, dim, x, y)) left = cx - x;
    for (int x = cx; x < w && right < 0; x++) if (bright(img, w, dim, x, y)) right = x - cx;
    int near = w / 8, state = 0;
    if (left >= 0 && left <= near && (right < 0 || left <= right)) state = 1;
    else if (right >= 0 && right <= near) state = 2;
    pthread_mutex_lock(&lock);
    ldw_state = state;
    pthread_mutex_unlock(&lock);
}

static void car(const jbyte *img, int w, int h, int dim, float speed) {
    float distance = 0;
    for (int y = h - 1; y >= 0; y--)
        if (bright(img, w, dim, w / 2, y)) { distance = 100.0f * (h - 1 - y) / h; break; }
    pthread_mutex_lock(&lock);
    fcw_state = distance > 0 && speed > 0 && distance / speed < 2.7f;
    stop_go = speed == 0 && car_distance > 0 && distance > car_distance;
    car_distance = distance;
    pthread_mutex_unlock(&lock);
}

/* Runs the lane and/or car rule on a frame; -1 when the array is smaller than the size given. */
static jint frame(JNIEnv *env, jbyteArray jimg, int w, int h, int dim, float speed, int do_lane, int do_car) {
    if (jimg == NULL || (*env)->GetArrayLength(env, jimg) < (jlong)w * h * dim || w <= 0 || h <= 0 || dim <= 0)
        return -1;
    jbyte *img = (*env)->GetByteArrayElements(env, jimg, NULL);
    if (do_lane) lane(img, w, h, dim);
    if (do_car) car(img, w, h, dim, speed);
    (*env)->ReleaseByteArrayElements(env, jimg, img, JNI_ABORT);
    return 0;
}

FN(jint, adasInit)(JNIEnv *env, jclass cls, jstring jpath) {
    const char *s = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&lock);
    snprintf(path, sizeof path, "%s", s);
    ldw_state = fcw_state = stop_go = 0;
    car_distance = 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, s);
    return 0;
}

FN(jint, adasRelease)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    path[0] = imei[0] = prodid[0] = carid[0] = userid[0] = usernum[0] = insureid[0] = 0;
    ldw_state = fcw_state = stop_go = 0;
    car_distance = 0;
    ldw_enable = fcw_enable = stopgo_enable = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

FN(jint, adasLaneDetect)(JNIEnv *env, jclass cls, jbyteArray img, jfloat speed) {
    return frame(env, img, 640, 360, 3, speed, 1, 0);
}

FN(jint, adasCarTrack)(JNIEnv *env, jclass cls, jbyteArray img, jfloat speed) {
    return frame(env, img, 640, 360, 3, speed, 0, 1);
}

FN(jint, adasCarDetect)(JNIEnv *env, jclass cls, jbyteArray img, jfloat speed) {
    return frame(env, img, 640, 360, 3, speed, 0, 1);
}

FN(jint, adasProcessInC)(JNIEnv *env, jclass cls, jbyteArray img, jint w, jint h, jint dim, jfloat speed) {
    return frame(env, img, w, h, dim, speed, 1, 1);
}

static jobject new_object(JNIEnv *env, const char *name, jclass *cls) {
    *cls = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, *cls, (*env)->GetMethodID(env, *cls, "<init>", "()V"));
}

static void set_int(JNIEnv *env, jobject o, jclass cls, const char *field, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, field, "I"), v);
}

static int get_int(JNIEnv *env, jobject o, const char *field) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "I"));
}

static float get_float(JNIEnv *env, jobject o, const char *field) {
    return (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "F"));
}

static void get_str(JNIEnv *env, jobject o, const char *field, char *buf) {
    jstring s = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "Ljava/lang/String;"));
    buf[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, STR_LEN, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

FN(jobject, adasGetLdwInfo)(JNIEnv *env, jclass cls) {
    jclass c;
    jobject o = new_object(env, "com/drarilio/data/LdwInfo", &c);
    pthread_mutex_lock(&lock);
    set_int(env, o, c, "state", ldw_state);
    pthread_mutex_unlock(&lock);
    return o;
}

FN(jobject, adasGetFcwInfo)(JNIEnv *env, jclass cls) {
    jclass c;
    jobject o = new_object(env, "com/drarilio/data/FcwInfo", &c);
    pthread_mutex_lock(&lock);
    set_int(env, o, c, "state", fcw_state);
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, "distance", "F"), car_distance);
    pthread_mutex_unlock(&lock);
    return o;
}

FN(jint, adasGetStopGo)(JNIEnv *env, jclass cls) {
    return stop_go;
}

FN(void, setConfig)(JNIEnv *env, jclass cls, jobject cfg) {
    ldw_enable = get_int(env, cfg, "isLdwEnable");
    fcw_enable = get_int(env, cfg, "isFcwEnable");
    stopgo_enable = get_int(env, cfg, "isStopgoEnable");
}

FN(jobject, getAdasConfig)(JNIEnv *env, jclass cls) {
    jclass c;
    jobject o = new_object(env, "com/drarilio/data/AdasConfig", &c);
    set_int(env, o, c, "isLdwEnable", ldw_enable);
    set_int(env, o, c, "isFcwEnable", fcw_enable);
    set_int(env, o, c, "isStopgoEnable", stopgo_enable);
    return o;
}

FN(void, setUserInfo)(JNIEnv *env, jclass cls, jobject head) {
    pthread_mutex_lock(&lock);
    get_str(env, head, "imei", imei);
    get_str(env, head, "prodid", prodid);
    get_str(env, head, "carid", carid);
    get_str(env, head, "userid", userid);
    get_str(env, head, "usernum", usernum);
    get_str(env, head, "insureid", insureid);
    pthread_mutex_unlock(&lock);
}

FN(jint, saveRegularData)(JNIEnv *env, jclass cls, jobject gps, jint motion, jint direction, jfloat turn, jint image) {
    long long time = (*env)->GetLongField(env, gps, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, gps), "time", "J"));
    int flag = get_int(env, gps, "flag");
    float lat = get_float(env, gps, "lat"), lon = get_float(env, gps, "lon");
    float speed = get_float(env, gps, "speed"), heading = get_float(env, gps, "heading");
    int ret = -1;
    pthread_mutex_lock(&lock);
    char name[1100];
    snprintf(name, sizeof name, "%s/adas_regular.txt", path);
    FILE *f = path[0] ? fopen(name, "a") : NULL;
    if (f != NULL) {
        fprintf(f, "%lld,%d,%f,%f,%.2f,%.1f,%d,%d,%.2f,%d", time, flag, lat, lon, speed, heading, motion, direction, turn, image);
        if (carid[0]) fprintf(f, ",%s,%s,%s,%s,%s,%s", imei, prodid, carid, userid, usernum, insureid);
        fputc('\n', f);
        fclose(f);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

FN(jint, verifySecretKey)(JNIEnv *env, jclass cls, jobject ctx, jstring key, jstring code) {
    return 0;
}

FN(jstring, getSecureCode)(JNIEnv *env, jclass cls) {
    jclass c = (*env)->FindClass(env, "com/drarilio/adas/AdasInterface");
    jstring code = (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, "sDeviceCode", "Ljava/lang/String;"));
    return code != NULL ? code : (*env)->NewStringUTF(env, "");
}
