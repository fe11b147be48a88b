/*
 * Stand-in for the engine's native library libVKC (the real one is C++ and not in this repo).
 * Each check answers from a Java system property, so a test can take either branch:
 * "vkc.vulkan" for the Vulkan support checks, "vkc.debug" for IsDebug. Unset means false.
 */
#include <jni.h>

static jboolean property(JNIEnv *env, const char *name)
{
    jclass booleanClass = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID getBoolean = (*env)->GetStaticMethodID(env, booleanClass, "getBoolean", "(Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, booleanClass, getBoolean, (*env)->NewStringUTF(env, name));
}

JNIEXPORT jboolean JNICALL
Java_jp_co_valriria_subscription_Liarprincess_BootActivity_VulkanSupportCheck(JNIEnv *env, jobject self)
{
    return property(env, "vkc.vulkan");
}

JNIEXPORT jboolean JNICALL
Java_jp_co_valriria_subscription_Liarprincess_BootActivity_IsDebug(JNIEnv *env, jobject self)
{
    return property(env, "vkc.debug");
}

JNIEXPORT jboolean JNICALL
Java_jp_co_valriria_subscription_Liarprincess_RebootableActivity_VulkanSupportCheck(JNIEnv *env, jobject self)
{
    return property(env, "vkc.vulkan");
}
