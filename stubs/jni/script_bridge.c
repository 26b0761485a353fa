/*
 * Stand-in for the engine's native side of PlatformHelper.nativeCallScriptFunc: it hands the
 * callback id and packet on to the UnityPlayer stand-in, which logs what the scripts receive.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_drararix_x3dgame_lib_PlatformHelper_nativeCallScriptFunc(JNIEnv *env, jclass clazz, jint callbackId, jstring jsonPacket)
{
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    if (player == NULL) {
        return;
    }
    jmethodID called = (*env)->GetStaticMethodID(env, player, "scriptFuncCalled", "(ILjava/lang/String;)V");
    if (called == NULL) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, player, called, callbackId, jsonPacket);
}
