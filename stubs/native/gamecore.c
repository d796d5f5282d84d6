/*
 * Stand-in for the native game engine (libgamecore.so): the engine itself is not rebuilt here.
 * Each native method of com.quanevo.bfg.placeholder.GameCoreLib is answered, and every call but
 * render is reported with its arguments through android.util.Log (tag "engine"), so a run shows
 * what the engine received. initHge succeeds (0), loadVfs finds the resources (true).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) JNICALL Java_com_quanevo_bfg_placeholder_GameCoreLib_##name

static void report(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        printf("engine: %s\n", line);
        fflush(stdout);
        return;
    }
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, line));
}

/* Reports a call whose arguments include up to two strings. */
static void reportStrings(JNIEnv *env, const char *name, int tag, jstring a, jstring b) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    if (sb) report(env, "%s %d %s %s", name, tag, sa ? sa : "null", sb);
    else if (a) report(env, "%s %d %s", name, tag, sa);
    else report(env, "%s %d", name, tag);
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
}

JNIEXPORT void FN(render)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(onMessage)(JNIEnv *env, jclass c, jint tag) { reportStrings(env, "onMessage", tag, NULL, NULL); }
JNIEXPORT void FN(onMessage1)(JNIEnv *env, jclass c, jint tag, jstring p) { reportStrings(env, "onMessage1", tag, p, NULL); }
JNIEXPORT void FN(onMessage2)(JNIEnv *env, jclass c, jint tag, jstring p1, jstring p2) { reportStrings(env, "onMessage2", tag, p1, p2); }
JNIEXPORT void FN(Sound_1SetSoundMute)(JNIEnv *env, jclass c, jboolean mute) { report(env, "Sound_SetSoundMute %d", mute); }

JNIEXPORT void FN(onInputEvent)(JNIEnv *env, jclass c, jint tag, jint x, jint y, jint vk, jint buttons, jint modifiers, jint deviceId, jint type) {
    report(env, "onInputEvent %d %d %d %d %d %d %d %d", tag, x, y, vk, buttons, modifiers, deviceId, type);
}
JNIEXPORT void FN(onInputMultitouchEvent)(JNIEnv *env, jclass c, jint tag, jint x, jint y, jint vk, jint buttons, jint modifiers, jint deviceId, jint type) {
    report(env, "onInputMultitouchEvent %d %d %d %d %d %d %d %d", tag, x, y, vk, buttons, modifiers, deviceId, type);
}
JNIEXPORT void FN(onInputEventForce)(JNIEnv *env, jclass c, jint id, jint val) { report(env, "onInputEventForce %d %d", id, val); }
JNIEXPORT void FN(onSurfaceCreated)(JNIEnv *env, jclass c, jint w, jint h) { report(env, "onSurfaceCreated %d %d", w, h); }
JNIEXPORT void FN(onSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) { report(env, "onSurfaceChanged %d %d", w, h); }

JNIEXPORT void FN(initAndroid)(JNIEnv *env, jclass c) { report(env, "initAndroid"); }
JNIEXPORT jint FN(initHge)(JNIEnv *env, jclass c) { report(env, "initHge"); return 0; }
JNIEXPORT jboolean FN(loadVfs)(JNIEnv *env, jclass c) { report(env, "loadVfs"); return JNI_TRUE; }
JNIEXPORT jboolean FN(shoudSendRevData)(JNIEnv *env, jclass c) { report(env, "shoudSendRevData"); return JNI_FALSE; }
JNIEXPORT void FN(onFirebaseConfigFetchResult)(JNIEnv *env, jclass c, jint result, jobjectArray keys, jobjectArray values) {
    report(env, "onFirebaseConfigFetchResult %d %d", result, keys ? (*env)->GetArrayLength(env, keys) : 0);
}
JNIEXPORT void FN(onAssetsDownloadStart)(JNIEnv *env, jclass c) { report(env, "onAssetsDownloadStart"); }
JNIEXPORT void FN(onOneAssetDownloadComplete)(JNIEnv *env, jclass c) { report(env, "onOneAssetDownloadComplete"); }
JNIEXPORT void FN(onAllAssetsDownloadComplete)(JNIEnv *env, jclass c) { report(env, "onAllAssetsDownloadComplete"); }
