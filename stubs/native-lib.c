/*
 * Stand-in for the app's native engine, the library native-lib (it runs game.rom and renders into
 * jzGLWindow). The engine is not rebuilt here: each native that the Java code calls prints one line
 * with its name and arguments on Java's System.out, so a run shows what reached the engine, and
 * returns 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *format, ...) {
    char line[4096] = "native-lib: ";
    va_list args;
    va_start(args, format);
    size_t prefix = strlen(line);
    vsnprintf(line + prefix, sizeof line - prefix, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT jint JNICALL Java_com_talderix_core_jzEntryController_jniGetOrientation(JNIEnv *env, jobject self, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    say(env, "jniGetOrientation(\"%s\")", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return 0;
}

JNIEXPORT void JNICALL Java_com_talderix_core_jzEntryController_jniInitConst(JNIEnv *env, jobject self, jint screenInit, jstring rootFolder) {
    const char *chars = (*env)->GetStringUTFChars(env, rootFolder, NULL);
    say(env, "jniInitConst(%d, \"%s\")", (int) screenInit, chars);
    (*env)->ReleaseStringUTFChars(env, rootFolder, chars);
}

JNIEXPORT void JNICALL Java_com_talderix_core_jzEntryController_jniLoadConfig(JNIEnv *env, jobject self, jint language, jstring configFileFullPath) {
    const char *chars = (*env)->GetStringUTFChars(env, configFileFullPath, NULL);
    say(env, "jniLoadConfig(%d, \"%s\")", (int) language, chars);
    (*env)->ReleaseStringUTFChars(env, configFileFullPath, chars);
}

JNIEXPORT void JNICALL Java_com_talderix_core_jzEntryController_jniOnGrandPermissionResult(JNIEnv *env, jobject self, jboolean allow) {
    say(env, "jniOnGrandPermissionResult(%s)", allow ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_talderix_core_jzEntryController_jniOnPause(JNIEnv *env, jobject self) {
    say(env, "jniOnPause()");
}

JNIEXPORT void JNICALL Java_com_talderix_core_jzEntryController_jniOnResume(JNIEnv *env, jobject self) {
    say(env, "jniOnResume()");
}

JNIEXPORT void JNICALL Java_com_talderix_core_jzEntryController_jniUpdateAcceleration(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) {
    say(env, "jniUpdateAcceleration(%f, %f, %f)", x, y, z);
}

JNIEXPORT void JNICALL Java_com_talderix_core_jzGLWindow_jniEndedInput(JNIEnv *env, jobject self, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    say(env, "jniEndedInput(\"%s\")", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}
