/*
 * The ad unit ids that FireBaseInitializeApp reads, "::"-separated in this order: pub id, app id,
 * banner, rectangle banner, interstitial, native, open ad. No ad account of this app exists here, so
 * each slot holds Google's published test id for that ad format.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ixdetix_world_clock_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
        "pub-3940256099942544"
        "::ca-app-pub-3940256099942544~3347511713"
        "::ca-app-pub-3940256099942544/6300978111"
        "::ca-app-pub-3940256099942544/6300978111"
        "::ca-app-pub-3940256099942544/1033173712"
        "::ca-app-pub-3940256099942544/2247696110"
        "::ca-app-pub-3940256099942544/9257395921");
}
