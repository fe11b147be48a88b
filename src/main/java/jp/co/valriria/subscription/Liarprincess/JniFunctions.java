package jp.co.valriria.subscription.Liarprincess;

/**
 * Values that the native engine reads through JNI.
 */
public class JniFunctions {
    // Whether the device supports Vulkan, set by BootActivity and RebootableActivity.
    public static boolean s_isVulkanSupport = false;
}
