/*
 * api_keys.c: a stand-in for the app's native library libapi-keys.so, which can't be had.
 * DashboardScreen loads it with System.loadLibrary("api-keys") and stores what getAPIKey() returns
 * as the credential x_data_cred. This stand-in returns a plain placeholder that the backend
 * stand-in accepts; it holds and decodes no real value. build.sh compiles it for this machine.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_in_evletix_activity_DashboardScreen_getAPIKey(JNIEnv *env, jobject self) {
    (void) self;
    return (*env)->NewStringUTF(env, "local-api-key");
}
