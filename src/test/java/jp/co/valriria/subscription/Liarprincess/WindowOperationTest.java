/*
 * Tests the static JNIFunctionsForGUIWindowOperation calls that open a popup over the game
 * activity. The popup holds a WebView message above one or two buttons. The calls take effect only
 * when the main looper runs, so shown() idles before taking the latest popup. The content is a
 * column with the WebView at index 0 and the button row at index 1. The engine polls static flags
 * (IsShowing, IsSuccessLoad, IsResponded, IsAgreed), so every test ends with Dismiss and the next
 * test starts with no window.
 */
package jp.co.valriria.subscription.Liarprincess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

// The message windows that the engine opens on the running native activity.
@RunWith(RobolectricTestRunner.class)
public class WindowOperationTest {
    private Activity game;

    @Before
    public void startGame() {
        // The game is started the way BootActivity starts it on a device.
        Activity boot = Robolectric.buildActivity(BootActivity.class).create().get();
        game = Robolectric.buildActivity(NativeActivityGLES.class, shadowOf(boot).getNextStartedActivity()).setup().get();
    }

    @After
    public void closeWindow() {
        JNIFunctionsForGUIWindowOperation.Dismiss(game);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This is the latest popup the application has recorded; after a Dismiss it may be one that is
     * no longer showing.
     */
    private static PopupWindow shown() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static WebView message(PopupWindow popup) {
        return (WebView) ((ViewGroup) popup.getContentView()).getChildAt(0);
    }

    // The host renders no pages: the page is loaded again with Robolectric's successful-load callbacks.
    private static void finishLoading(WebView page) {
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(shadowOf(page).getLastLoadedUrl());
        idle();
    }

    // index 0: yes (or the single button), 1: no
    private static Button button(PopupWindow popup, int index) {
        // Each button sits inside its own wrapper in the row, so the Button is the wrapper's child
        // 0.
        ViewGroup row = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1);
        return (Button) ((ViewGroup) row.getChildAt(index)).getChildAt(0);
    }

    @Test
    public void oneButtonWindowLoadsTheUrlAndReportsTheResponse() {
        JNIFunctionsForGUIWindowOperation.Show1ButtonWindow(game, "https://example.com/notice", "OK");
        PopupWindow popup = shown();
        assertTrue(popup.isShowing());
        assertEquals("https://example.com/notice", shadowOf(message(popup)).getLastLoadedUrl());
        // IsSuccessLoad stays false until the page reports a finished load.
        assertFalse(JNIFunctionsForGUIWindowOperation.IsSuccessLoad());
        finishLoading(message(popup));
        assertTrue(JNIFunctionsForGUIWindowOperation.IsSuccessLoad());

        // A one-button window sets IsResponded but never IsAgreed.
        button(popup, 0).performClick();
        assertTrue(JNIFunctionsForGUIWindowOperation.IsResponded());
        assertFalse(JNIFunctionsForGUIWindowOperation.IsAgreed());
    }

    @Test
    public void twoButtonPurchaseWindowShowsTheBuyImageAndReportsAgreement() {
        // The last argument true gives the yes button the buy_button background; false gives
        // yes_button. No always gets no_button.
        JNIFunctionsForGUIWindowOperation.Show2ButtonWindow(game, "https://example.com/buy", "Buy", "Later", true);
        PopupWindow popup = shown();
        assertEquals(R.drawable.buy_button, shadowOf(button(popup, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.no_button, shadowOf(button(popup, 1).getBackground()).getCreatedFromResId());

        button(popup, 0).performClick();
        assertTrue(JNIFunctionsForGUIWindowOperation.IsResponded());
        assertTrue(JNIFunctionsForGUIWindowOperation.IsAgreed());
    }

    @Test
    public void htmlWindowsShowTheTextAndReportTheResponse() {
        JNIFunctionsForGUIWindowOperation.Show1ButtonWindowHtml(game, "<p>お知らせ</p>", "OK");
        PopupWindow popup = shown();
        // The HTML variants load the text as data rather than as a URL.
        assertEquals("<p>お知らせ</p>", shadowOf(message(popup)).getLastLoadData().data);
        button(popup, 0).performClick();
        assertTrue(JNIFunctionsForGUIWindowOperation.IsResponded());

        // The first window must be dismissed first, because showing while a window is open changes
        // nothing.
        JNIFunctionsForGUIWindowOperation.Dismiss(game);
        idle();
        JNIFunctionsForGUIWindowOperation.Show2ButtonWindowHtml(game, "<p>続けますか</p>", "Yes", "No", false);
        popup = shown();
        assertEquals("<p>続けますか</p>", shadowOf(message(popup)).getLastLoadData().data);
        assertEquals(R.drawable.yes_button, shadowOf(button(popup, 0).getBackground()).getCreatedFromResId());
        button(popup, 1).performClick();
        assertTrue(JNIFunctionsForGUIWindowOperation.IsResponded());
        assertFalse(JNIFunctionsForGUIWindowOperation.IsAgreed());
    }

    @Test
    public void dismissClosesTheWindowAndClearsTheResponse() {
        JNIFunctionsForGUIWindowOperation.Show2ButtonWindow(game, "https://example.com/ask", "Yes", "No", false);
        PopupWindow popup = shown();
        button(popup, 0).performClick();

        // IsResponded is cleared at once on the calling thread, but the popup closes only when the
        // looper runs.
        JNIFunctionsForGUIWindowOperation.Dismiss(game);
        assertFalse(JNIFunctionsForGUIWindowOperation.IsResponded());
        idle();
        assertFalse(popup.isShowing());
        assertFalse(JNIFunctionsForGUIWindowOperation.IsShowing());
        assertFalse(JNIFunctionsForGUIWindowOperation.IsAgreed());
    }

    @Test
    public void dismissRightAfterShowFromTheEngineThreadClosesTheNewWindow() throws InterruptedException {
        // Show and Dismiss both come from a non-UI thread, and neither has reached the UI when
        // Dismiss is called. The test expects the window that Show creates to end up closed.
        Thread engine = new Thread(() -> {
            JNIFunctionsForGUIWindowOperation.Show1ButtonWindow(game, "https://example.com/notice", "OK");
            JNIFunctionsForGUIWindowOperation.Dismiss(game);
        });
        engine.start();
        engine.join();
        PopupWindow popup = shown();
        assertFalse(popup.isShowing());
        assertFalse(JNIFunctionsForGUIWindowOperation.IsShowing());
    }

    @Test
    public void setActiveYesButtonDisablesAndEnablesTheLastTwoButtonWindowsYes() {
        JNIFunctionsForGUIWindowOperation.Show2ButtonWindow(game, "https://example.com/ask", "Yes", "No", false);
        Button yes = button(shown(), 0);
        // Disabling greys the yes text (Color.GRAY); enabling restores Color.WHITE.
        JNIFunctionsForGUIWindowOperation.SetActiveYesButton(game, false);
        idle();
        assertFalse(yes.isEnabled());
        assertEquals(Color.GRAY, yes.getCurrentTextColor());

        JNIFunctionsForGUIWindowOperation.SetActiveYesButton(game, true);
        idle();
        assertTrue(yes.isEnabled());
        assertEquals(Color.WHITE, yes.getCurrentTextColor());
    }

    @Test
    public void aSecondWindowWhileOneIsShowingChangesNothing() {
        JNIFunctionsForGUIWindowOperation.Show1ButtonWindow(game, "https://example.com/first", "OK");
        PopupWindow first = shown();
        finishLoading(message(first));

        // The second call keeps the first popup and its load result.
        JNIFunctionsForGUIWindowOperation.Show2ButtonWindow(game, "https://example.com/second", "Yes", "No", false);
        assertSame(first, shown());
        assertTrue(JNIFunctionsForGUIWindowOperation.IsSuccessLoad());
    }

    /**
     * Only the URL and isForMainFrame differ from fixed values.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.com/page"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void onlyAMainFrameErrorMakesTheLoadFail() {
        JNIFunctionsForGUIWindowOperation.Show1ButtonWindow(game, "https://example.com/page", "OK");
        WebView page = message(shown());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An error on a subresource is ignored and the later load still succeeds; a main-frame
        // error sets IsSuccessLoad false.
        client.onReceivedError(page, request(false), null);
        finishLoading(page);
        assertTrue(JNIFunctionsForGUIWindowOperation.IsSuccessLoad());

        client.onReceivedError(page, request(true), null);
        assertFalse(JNIFunctionsForGUIWindowOperation.IsSuccessLoad());
    }

    @Test
    public void buttonScalesWhilePressedAndStillClicks() {
        JNIFunctionsForGUIWindowOperation.Show1ButtonWindow(game, "https://example.com/notice", "OK");
        Button ok = button(shown(), 0);
        long now = SystemClock.uptimeMillis();
        // After 500 ms, well past the 100 ms animation, the pressed button is below scale 1 (0.9).
        // The release restores 1, and the click still reaches the window's listener.
        ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ok.getScaleX() < 1f && ok.getScaleY() < 1f);

        ok.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, ok.getScaleX(), 0f);
        assertTrue(JNIFunctionsForGUIWindowOperation.IsResponded());
    }
}
