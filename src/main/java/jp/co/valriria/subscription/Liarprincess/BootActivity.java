/*
 * Chooses the rendering path at launch. On API 24 or later it loads a native library that reports
 * Vulkan support and a debug flag. A saved setting can then veto Vulkan, and the code loads the
 * matching native library and starts the Vulkan or GLES native activity. The support result goes
 * to JniFunctions.s_isVulkanSupport before the save file can change the local flag.
 */
package jp.co.valriria.subscription.Liarprincess;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class BootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isVulkanSupported = false;
        boolean isDebugMode = false;

        //Vulkan判定
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //APIレベル「24」(Android7.0)以降に対応
            // The library must be loaded before the two native methods below are called.
            System.loadLibrary("VKC");
            isVulkanSupported = VulkanSupportCheck();
            isDebugMode = IsDebug();
        }
        // This stores device support only; the save file's choice later changes just the local
        // flag.
        JniFunctions.s_isVulkanSupport = isVulkanSupported;

        if(isVulkanSupported) {
            //セーブファイル:.systemsaveを読み出してVulkanFlagを読み込む
            File dir = getApplicationContext().getExternalFilesDir(null);
            File file = new File(dir, ".systemsave");

            if( file.exists() && file.canRead() )
            {
                // Any read error is swallowed, which leaves Vulkan on. A file too short gives -1
                // from read(), which fails the test and turns Vulkan off.
                try (FileInputStream fis = new FileInputStream(file)) {

                    //skip the first 10 bytes
                    fis.skip(10);

                    //read 1byte from stream
                    int d = fis.read();

                    //if VulkanFlag on, flag is 1
                    isVulkanSupported = isVulkanSupported&&d==1;

                } catch ( Exception e ) {}
            }
        }

        if(isVulkanSupported) {
            System.loadLibrary("sp036_appVK");
            Intent intent = new Intent(this, NativeActivityVK.class);
            startActivity(intent);
        }else{
            System.loadLibrary("sp036_app");
            Intent intent = new Intent(this, NativeActivityGLES.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if(isDebugMode) {
            Log.w("liarprincess", "[BootActivity] Debug Mode");
        } else {
            Log.w("liarprincess", "[BootActivity] Product Mode");
            // In product mode the boot activity ends and its process is killed right after the
            // native activity is started.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public native boolean VulkanSupportCheck();
    public native boolean IsDebug();

}
