package jp.co.valriria.subscription.Liarprincess;

/**
 * The native activity that runs the OpenGL ES engine (android.app.lib_name sp036_app).
 */
public class NativeActivityGLES extends RebootableActivity {
}
