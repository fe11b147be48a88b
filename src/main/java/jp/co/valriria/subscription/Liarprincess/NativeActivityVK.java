package jp.co.valriria.subscription.Liarprincess;

/**
 * The native activity that runs the Vulkan engine (android.app.lib_name sp036_appVK).
 */
public class NativeActivityVK extends RebootableActivity {
}
