/*
 * Stand-in for the native VPN engine libsslvpn, which can't be had here. It implements the seven
 * native methods of com.zenrivio.SslVpn and hands each one on to the same-named static method of
 * the Java stand-in sslvpnstub.Engine (engine and gateway together). No threads are created here.
 */
#include <jni.h>

static jclass engine(JNIEnv *env) {
    return (*env)->FindClass(env, "sslvpnstub/Engine");
}

static void call(JNIEnv *env, const char *name, jlong handle) {
    jclass cls = engine(env);
    jmethodID method = (*env)->GetStaticMethodID(env, cls, name, "(J)V");
    (*env)->CallStaticVoidMethod(env, cls, method, handle);
}

JNIEXPORT jlong JNICALL Java_com_zenrivio_SslVpn_create(JNIEnv *env, jclass cls, jstring host,
        jint port, jstring configuration) {
    jclass stand_in = engine(env);
    jmethodID method = (*env)->GetStaticMethodID(env, stand_in, "create",
            "(Ljava/lang/String;ILjava/lang/String;)J");
    return (*env)->CallStaticLongMethod(env, stand_in, method, host, port, configuration);
}

JNIEXPORT void JNICALL Java_com_zenrivio_SslVpn_connect(JNIEnv *env, jclass cls, jlong handle) {
    call(env, "connect", handle);
}

JNIEXPORT void JNICALL Java_com_zenrivio_SslVpn_run_1loop(JNIEnv *env, jclass cls, jlong handle) {
    call(env, "run_loop", handle);
}

JNIEXPORT void JNICALL Java_com_zenrivio_SslVpn_authenticate(JNIEnv *env, jclass cls, jlong handle) {
    call(env, "authenticate", handle);
}

JNIEXPORT void JNICALL Java_com_zenrivio_SslVpn_close_1connection(JNIEnv *env, jclass cls, jlong handle) {
    call(env, "close_connection", handle);
}

JNIEXPORT void JNICALL Java_com_zenrivio_SslVpn_response_1available(JNIEnv *env, jclass cls, jlong handle) {
    call(env, "response_available", handle);
}

JNIEXPORT void JNICALL Java_com_zenrivio_SslVpn_destroy(JNIEnv *env, jclass cls, jlong handle) {
    call(env, "destroy", handle);
}
