package jp.co.valriria.subscription.Liarprincess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

// Jobs 3 to 14: the engine's calls on the native activity that BootActivity started.
@RunWith(RobolectricTestRunner.class)
public class RebootableActivityTest {
    private ActivityController<NativeActivityGLES> controller;
    private NativeActivityGLES game;

    @Before
    public void startGame() {
        Intent started = shadowOf(Robolectric.buildActivity(BootActivity.class).create().get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(NativeActivityGLES.class, started).setup();
        game = controller.get();
    }

    @Test
    public void loginTokenIsStoredEncryptedAndReadBack() {
        game.SaveLoginToken("token-123");
        assertEquals("token-123", game.GetLoginToken());
        Map<String, ?> stored = game.getSharedPreferences("secret_shared_prefs", Context.MODE_PRIVATE).getAll();
        assertFalse(stored.isEmpty());
        assertFalse(stored.toString().contains("token-123"));

        game.DeleteLoginToken();
        assertEquals("", game.GetLoginToken());
    }
}
