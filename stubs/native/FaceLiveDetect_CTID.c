/*
 * STAND-IN for libFaceLiveDetect_CTID.so, the face-liveness SDK's native engine, which cannot be had here.
 * It implements exactly the JNI functions that com.dravelin.CTID.facedetectv1small.FaceDetect and LiveDetect
 * declare, as a plain engine that works from the frame it is given:
 *  - a frame is 8-bit gray (luma) data, width*height bytes first (an NV21 preview frame starts with it);
 *  - faces are the 4-connected regions of pixels above the gray threshold (at least 1/400 of the searched area),
 *    each reported as its bounding box, largest first; two separate regions are two faces;
 *  - quality is measured in the centre half of the face box: brightness (mean gray), sharpness (mean gradient);
 *  - the live worker returns at once; a movement check compares the single face's last two boxes of the session
 *    (init starts a session).
 * Built by the pom with gcc into target/native/libFaceLiveDetect_CTID.so (found through java.library.path).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define FD(name) Java_com_dravelin_CTID_facedetectv1small_FaceDetect_##name
#define MAX_BOXES 32

typedef struct { int x0, y0, x1, y1, n; } Box;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static int inited, faces, frame_w, have_last, have_prev;
static int last[4], prev[4]; /* x, y, w, h of the single face in the last detect and the one before */

/* Also starts a new session: the faces of the last one are forgotten. */
JNIEXPORT jint JNICALL FD(jniInitFaceDetect)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mu);
    inited = 1;
    faces = have_last = have_prev = 0;
    pthread_mutex_unlock(&mu);
    return 0;
}

static int find_boxes(const unsigned char *g, int w, int x0, int y0, int x1, int y1, int thr, Box *out) {
    int rw = x1 - x0, rh = y1 - y0, count = 0, minn = rw * rh / 400;
    unsigned char *seen = calloc((size_t) rw * rh, 1);
    int *stack = malloc(sizeof(int) * (size_t) rw * rh);
    if (minn < 16) minn = 16;
    for (int i0 = 0; i0 < rw * rh; i0++) {
        if (seen[i0] || g[(i0 / rw + y0) * w + i0 % rw + x0] <= thr) continue;
        Box b = {rw, rh, -1, -1, 0};
        int sp = 0;
        stack[sp++] = i0;
        seen[i0] = 1;
        while (sp) {
            int i = stack[--sp], x = i % rw, y = i / rw;
            b.n++;
            if (x < b.x0) b.x0 = x;
            if (x > b.x1) b.x1 = x;
            if (y < b.y0) b.y0 = y;
            if (y > b.y1) b.y1 = y;
            int nb[4] = {x > 0 ? i - 1 : -1, x < rw - 1 ? i + 1 : -1, y > 0 ? i - rw : -1, y < rh - 1 ? i + rw : -1};
            for (int k = 0; k < 4; k++) {
                int j = nb[k];
                if (j >= 0 && !seen[j] && g[(j / rw + y0) * w + j % rw + x0] > thr) {
                    seen[j] = 1;
                    stack[sp++] = j;
                }
            }
        }
        if (b.n < minn) continue;
        b.x0 += x0; b.x1 += x0; b.y0 += y0; b.y1 += y0;
        if (count == MAX_BOXES && out[MAX_BOXES - 1].n >= b.n) continue;
        int at = count < MAX_BOXES ? count++ : MAX_BOXES - 1;
        while (at > 0 && out[at - 1].n < b.n) { out[at] = out[at - 1]; at--; }
        out[at] = b;
    }
    free(seen);
    free(stack);
    return count;
}

/* in: params[0] motion (1: records of 8 ints from params[2]; 3: records of 5 ints from params[1]),
 *     params[2..5] ROI left, top, right, bottom (all 0: whole frame), params[6] gray threshold.
 * out: params[0] face count; per face x, y, w, h and confidence*1000 (record slot 6 for motion 1, 4 for motion 3;
 *      the other slots FaceDetect does not read). Confidence is the share of face pixels in the box. */
JNIEXPORT jint JNICALL FD(jniFaceDetect)(JNIEnv *env, jobject self, jbyteArray data, jintArray params, jint w, jint h) {
    if (!inited) return -1;
    if (!data || !params || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, data) < w * h
        || (*env)->GetArrayLength(env, params) < 8) return -2;
    int plen = (*env)->GetArrayLength(env, params);
    jint *p = (*env)->GetIntArrayElements(env, params, NULL);
    int motion = p[0], off = motion == 3 ? 1 : 2, size = motion == 3 ? 5 : 8;
    if (motion != 1 && motion != 3) {
        (*env)->ReleaseIntArrayElements(env, params, p, JNI_ABORT);
        return -2;
    }
    int x0 = 0, y0 = 0, x1 = w, y1 = h;
    if (p[4] > p[2] && p[5] > p[3]) {
        x0 = p[2] < 0 ? 0 : p[2]; y0 = p[3] < 0 ? 0 : p[3];
        x1 = p[4] > w ? w : p[4]; y1 = p[5] > h ? h : p[5];
    }
    int thr = p[6];
    Box boxes[MAX_BOXES];
    jbyte *g = (*env)->GetByteArrayElements(env, data, NULL);
    int n = x1 > x0 && y1 > y0 ? find_boxes((unsigned char *) g, w, x0, y0, x1, y1, thr, boxes) : 0;
    (*env)->ReleaseByteArrayElements(env, data, g, JNI_ABORT);
    p[0] = n;
    for (int i = 0; i < n && off + (i + 1) * size <= plen; i++) {
        jint *r = p + off + i * size;
        int bw = boxes[i].x1 - boxes[i].x0 + 1, bh = boxes[i].y1 - boxes[i].y0 + 1;
        int conf = (int) (1000L * boxes[i].n / ((long) bw * bh));
        r[0] = boxes[i].x0; r[1] = boxes[i].y0; r[2] = bw; r[3] = bh;
        r[motion == 3 ? 4 : 6] = conf;
    }
    pthread_mutex_lock(&mu);
    faces = n;
    frame_w = w;
    have_prev = n == 1 && have_last;
    for (int k = 0; k < 4; k++) prev[k] = last[k];
    have_last = n == 1;
    if (n == 1) {
        last[0] = boxes[0].x0; last[1] = boxes[0].y0;
        last[2] = boxes[0].x1 - boxes[0].x0 + 1; last[3] = boxes[0].y1 - boxes[0].y0 + 1;
    }
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseIntArrayElements(env, params, p, 0);
    return 0;
}

/* bytes A, R, G, B per pixel -> gray = 0.299 R + 0.587 G + 0.114 B, rounded */
JNIEXPORT jint JNICALL FD(jniARGBtoGray)(JNIEnv *env, jobject self, jbyteArray argb, jbyteArray gray, jint w, jint h) {
    if (!argb || !gray || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, argb) < 4 * w * h
        || (*env)->GetArrayLength(env, gray) < w * h) return -2;
    jbyte *a = (*env)->GetByteArrayElements(env, argb, NULL);
    jbyte *g = (*env)->GetByteArrayElements(env, gray, NULL);
    const unsigned char *s = (unsigned char *) a;
    for (int i = 0; i < w * h; i++, s += 4) g[i] = (jbyte) ((299 * s[1] + 587 * s[2] + 114 * s[3] + 500) / 1000);
    (*env)->ReleaseByteArrayElements(env, argb, a, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, gray, g, 0);
    return 0;
}

/* detectResult: the face box x, y, w, h. Fills rawDataBuffer in the order FaceDetect.fillQualityInfo reads:
 * pitch, yaw, roll, blur, brightness, occlusion, leftEye, quality, illumination, sharpness, flags, mouth, nose,
 * chin, rightEye, face, mask. Measured (centre half of the box): brightness = mean gray, sharpness = mean
 * gradient / 64 (at most 1), blur = 1 - sharpness, illumination = 1 - |brightness - 128| / 128,
 * quality = 1.5 sharpness + 1.5 illumination (0..3). What the stand-in does not measure stays 0. */
JNIEXPORT jint JNICALL FD(jniGetFaceQuality)(JNIEnv *env, jobject self, jbyteArray image, jbyteArray nv21, jint w,
                                             jint h, jintArray box, jfloatArray raw, jbyteArray more) {
    if (!image || !box || !raw || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, image) < w * h
        || (*env)->GetArrayLength(env, box) < 4 || (*env)->GetArrayLength(env, raw) < 17) return -2;
    jint b[4];
    (*env)->GetIntArrayRegion(env, box, 0, 4, b);
    int x0 = b[0] + b[2] / 4, y0 = b[1] + b[3] / 4, x1 = b[0] + b[2] * 3 / 4, y1 = b[1] + b[3] * 3 / 4;
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 > w - 1) x1 = w - 1;
    if (y1 > h - 1) y1 = h - 1;
    if (x1 - x0 < 2 || y1 - y0 < 2) return -2;
    jbyte *img = (*env)->GetByteArrayElements(env, image, NULL);
    const unsigned char *g = (unsigned char *) img;
    long sum = 0, grad = 0, n = 0;
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++, n++) {
            int v = g[y * w + x];
            sum += v;
            grad += abs(g[y * w + x + 1] - v) + abs(g[(y + 1) * w + x] - v);
        }
    }
    (*env)->ReleaseByteArrayElements(env, image, img, JNI_ABORT);
    float brightness = (float) sum / n, sharp = (float) grad / n / 64.0f;
    if (sharp > 1) sharp = 1;
    float illum = 1.0f - (brightness > 128 ? brightness - 128 : 128 - brightness) / 128.0f;
    jfloat r[17] = {0};
    r[3] = 1 - sharp;
    r[4] = brightness;
    r[7] = 1.5f * sharp + 1.5f * illum;
    r[8] = illum;
    r[9] = sharp;
    (*env)->SetFloatArrayRegion(env, raw, 0, 17, r);
    return 0;
}

/* type: LiveDetect.MovementType ordinal; answers a LiveDetect.ErrorCode ordinal from the last two detects. */
JNIEXPORT jint JNICALL Java_com_dravelin_CTID_facedetectv1small_LiveDetect_jniLive3DDetectWorking(JNIEnv *env,
                                                                                                  jclass cls, jint type) {
    enum { KeepStill, ShakeHead, NodHead, LeftShakeHead, RightShakeHead, Movement3D, Idle };
    enum { NoError, IsLive, NotLive, NoFace, NotSingleFace, MoveCloser, MoveFarther, BadMovementType = 9 };
    if (type == Idle) return NoError;
    if (type < 0 || type > Idle) return BadMovementType;
    pthread_mutex_lock(&mu);
    int n = faces, fw = frame_w, hp = have_prev, l[4], q[4];
    for (int k = 0; k < 4; k++) { l[k] = last[k]; q[k] = prev[k]; }
    pthread_mutex_unlock(&mu);
    if (n == 0) return NoFace;
    if (n > 1) return NotSingleFace;
    if (l[2] * 5 < fw) return MoveCloser;
    if (l[2] * 10 > fw * 9) return MoveFarther;
    if (!hp) return NotLive;
    int dx = (2 * l[0] + l[2] - 2 * q[0] - q[2]) / 2, dy = (2 * l[1] + l[3] - 2 * q[1] - q[3]) / 2, step = l[2] / 8;
    int moved_x = abs(dx) > step, moved_y = abs(dy) > step, live;
    switch (type) {
        case KeepStill: live = !moved_x && !moved_y; break;
        case ShakeHead: live = moved_x; break;
        case NodHead: live = moved_y; break;
        case LeftShakeHead: live = dx < -step; break;
        case RightShakeHead: live = dx > step; break;
        default: live = moved_x || moved_y;
    }
    return live ? IsLive : NotLive;
}
