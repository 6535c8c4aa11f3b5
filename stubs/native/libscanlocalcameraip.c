/* Stand-in for the camera scan library (scanlocalcameraip): the JNI calls of broadcastip.BroadcastCameraIP. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_StartScanLocalCamera(JNIEnv *env, jobject self, jstring mask, jstring mac) { return 0; }
JNIEXPORT void JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_EndScanCamera(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_GloablScanCamera(JNIEnv *env, jobject self, jstring number, jstring password) { }
JNIEXPORT jstring JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_GetCameraIp(JNIEnv *env, jobject self, jstring mac) { return (*env)->NewStringUTF(env, ""); }
