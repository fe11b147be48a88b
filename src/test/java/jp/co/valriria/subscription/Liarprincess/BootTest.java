/*
 * Checks under Robolectric how BootActivity picks between the Vulkan and OpenGL ES native
 * activities. Each test sets the system properties vkc.vulkan and vkc.debug, and may write a
 * 16-byte .systemsave file in the app's external files folder. It then creates BootActivity and
 * builds the native activity from the intent BootActivity started. The tests expect that activity
 * to become RebootableActivity.GetInstance(), and JniFunctions.s_isVulkanSupport to follow
 * vkc.vulkan even when the save file turns Vulkan off.
 */
package jp.co.valriria.subscription.Liarprincess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

// BootActivity picks the renderer and starts the native activity.
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing them and deleting the save file keeps one
        // test's renderer choice from reaching the next test.
        System.clearProperty("vkc.vulkan");
        System.clearProperty("vkc.debug");
        saveFile().delete();
    }

    private static File saveFile() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".systemsave");
    }

    /**
     * Writes 16 zero bytes with only byte 10 set; writeSaveFile(1) gives ten zeros, then 1, then
     * five zeros, and the tests expect BootActivity to read that byte.
     */
    private static void writeSaveFile(int vulkanFlag) throws Exception {
        byte[] data = new byte[16];
        data[10] = (byte) vulkanFlag;
        try (FileOutputStream out = new FileOutputStream(saveFile())) {
            out.write(data);
        }
    }

    /**
     * product is the expected isFinishing(): BootActivity finishes itself unless vkc.debug is set.
     * The started intent is returned without being launched, so each caller builds the activity it
     * names.
     */
    private static Intent boot(boolean product) {
        ActivityController<BootActivity> boot = Robolectric.buildActivity(BootActivity.class).create();
        assertEquals(product, boot.get().isFinishing());
        return shadowOf(boot.get()).getNextStartedActivity();
    }

    @Test
    public void bootStartsTheNativeActivityThatTheEngineReports() {
        System.setProperty("vkc.vulkan", "true");
        Intent started = boot(true);
        assertEquals(NativeActivityVK.class.getName(), started.getComponent().getClassName());

        Activity game = Robolectric.buildActivity(NativeActivityVK.class, started).setup().get();
        System.out.println("BootActivity started " + game.getClass().getSimpleName());
        assertSame(game, RebootableActivity.GetInstance());
        assertTrue(JniFunctions.s_isVulkanSupport);
    }

    @Test
    public void withoutVulkanTheGlesActivityStartsAndDebugModeKeepsBoot() {
        System.setProperty("vkc.debug", "true");
        Intent started = boot(false);
        assertEquals(NativeActivityGLES.class.getName(), started.getComponent().getClassName());

        Activity game = Robolectric.buildActivity(NativeActivityGLES.class, started).setup().get();
        assertSame(game, RebootableActivity.GetInstance());
        assertFalse(JniFunctions.s_isVulkanSupport);
    }

    @Test
    public void theSaveFileKeepsVulkanOnlyWhenItsByte10IsOne() throws Exception {
        System.setProperty("vkc.vulkan", "true");
        writeSaveFile(1);
        assertEquals(NativeActivityVK.class.getName(), boot(true).getComponent().getClassName());
        // Still with vkc.vulkan set, a zero byte 10 gives the GLES activity, yet s_isVulkanSupport
        // stays true, so the flag follows device support and not the saved choice.
        writeSaveFile(0);
        assertEquals(NativeActivityGLES.class.getName(), boot(true).getComponent().getClassName());
        assertTrue(JniFunctions.s_isVulkanSupport);
    }
}
