/*
 * Exercises the entry points that the native engine calls on the running game activity. That
 * activity is the GLES one, because vkc.vulkan is unset. Most entry points answer later through
 * the main looper. A test calls one, runs idle() so the posted callbacks run, then reads a numeric
 * Get...State code. The codes are fixed here, e.g. 0 while connecting and 1 once connected.
 * Billing goes through BillingClient, whose static heldPurchases and purchaseScreenResponse, like
 * AppUpdateManager.storeVersionCode, are shared by every test and reset after each one.
 */
package jp.co.valriria.subscription.Liarprincess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.SignInButton;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

// The engine's calls on the native activity that BootActivity started.
@RunWith(RobolectricTestRunner.class)
public class RebootableActivityTest {
    private static final String SUBSCRIPTION = "item.subscription.liarprincess";

    private ActivityController<NativeActivityGLES> controller;
    private NativeActivityGLES game;

    @Before
    public void startGame() {
        // The game is built from the intent that BootActivity started, the same path the device
        // takes, rather than from a bare intent.
        Intent started = shadowOf(Robolectric.buildActivity(BootActivity.class).create().get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(NativeActivityGLES.class, started).setup();
        game = controller.get();
    }

    @After
    public void resetStores() {
        // These statics outlive a test; resetting them restores an unpaid store: no purchases, a
        // purchase screen that ends cancelled, and store version 0.
        BillingClient.heldPurchases.clear();
        BillingClient.purchaseScreenResponse = BillingClient.BillingResponseCode.USER_CANCELED;
        AppUpdateManager.storeVersionCode = 0;
    }

    /**
     * Runs everything posted to the main looper, including the BillingClient results posted
     * through its main-thread Handler.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rebootStartsBootInANewTaskAndEndsTheProcess() {
        // ShadowProcess keeps kills across tests, so clearing it first means wasKilled sees only
        // this Reboot.
        ShadowProcess.clearKilledProcesses();
        game.Reboot();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void signinPageOpensAndKeepsTheGameBusyUntilItResumes() {
        // Opening the sign-in page should fire an ACTION_VIEW for the URL, report busy and leave
        // login state 0 (no result) until the activity resumes.
        game.OpenSigninIntent("https://example.com/signin");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/signin", view.getDataString());
        assertTrue(game.IsBusyExternal());
        assertEquals(0, game.GetLoginState());

        controller.pause().resume();
        assertFalse(game.IsBusyExternal());
    }

    /**
     * Mimics a redirect back into the app: a copy of the current intent gets the redirect URI, or
     * no data for null, and a pause and resume make the activity read it.
     */
    private void resumeWith(String redirect) {
        Intent intent = new Intent(game.getIntent());
        intent.setData(redirect == null ? null : Uri.parse(redirect));
        game.setIntent(intent);
        controller.pause().resume();
    }

    @Test
    public void signinRedirectGivesTheLoginCode() {
        // A login_code parameter gives state 1 and keeps the code, and the intent's data is
        // expected to be cleared once it has been read.
        resumeWith("app://signin?state=x&login_code=abc123");
        assertEquals(1, game.GetLoginState());
        assertEquals("abc123", game.GetLoginCode());
        assertNull(game.getIntent().getData());
    }

    @Test
    public void signinRedirectWithoutCodeGivesTheError() {
        // Every failure gives state 3. message takes priority ("cancelled"); without it, error is
        // used ("denied") and error_description is ignored. Parameters with no value give "". No
        // data at all gives 4.
        resumeWith("app://signin?error=denied&message=cancelled");
        assertEquals(3, game.GetLoginState());
        assertEquals("cancelled", game.GetLoginErrorMessage());

        resumeWith("app://signin?error=denied&error_description=no");
        assertEquals("denied", game.GetLoginErrorMessage());

        resumeWith("app://signin?login_code&message");
        assertEquals(3, game.GetLoginState());
        assertEquals("", game.GetLoginErrorMessage());

        resumeWith(null);
        assertEquals(4, game.GetLoginState());
    }

    /**
     * MakeSigninButton shows its popup through the UI thread, so the looper is idled before taking
     * the latest popup.
     */
    private PopupWindow makeSigninPopup() {
        game.MakeSigninButton();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the first direct child of the popup's column that is of the given type. ImageButton
     * and SignInButton are not Button subclasses, so Button.class matches the close button.
     */
    private static View child(PopupWindow popup, Class<?> type) {
        ViewGroup column = (ViewGroup) popup.getContentView();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (type.isInstance(column.getChildAt(i))) {
                return column.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void signinChooserReportsTheAppleChoiceOnce() {
        PopupWindow popup = makeSigninPopup();
        assertTrue(popup.isShowing());
        View apple = child(popup, ImageButton.class);
        View google = child(popup, SignInButton.class);

        // PopButtonState gives the pending choice once and then 0. Choosing one sign-in method
        // disables both sign-in buttons. Codes: 1 for the ImageButton, 2 for Google, 3 for close.
        apple.performClick();
        assertEquals(1, game.PopButtonState());
        assertEquals(0, game.PopButtonState());
        assertFalse(apple.isEnabled());
        assertFalse(google.isEnabled());

        game.DeleteSigninButton();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void signinChooserReportsGoogleAndClose() {
        PopupWindow popup = makeSigninPopup();
        ViewGroup google = (ViewGroup) child(popup, SignInButton.class);
        // The click goes to the SignInButton's child at index 0, not to the SignInButton itself.
        google.getChildAt(0).performClick();
        assertEquals(2, game.PopButtonState());

        // Close reports 3 and disables the Google button again, but close itself stays enabled.
        game.SetSigninButtonEnabled(true);
        assertTrue(google.isEnabled());
        Button close = (Button) child(popup, Button.class);
        close.performClick();
        assertEquals(3, game.PopButtonState());
        assertFalse(google.isEnabled());
        assertTrue(close.isEnabled());
    }

    @Test
    public void billingConnects() {
        // The connect state is 0 until the posted setup callback runs, then 1.
        game.StartConnection();
        assertEquals(0, game.GetConnectState());
        idle();
        assertEquals(1, game.GetConnectState());
    }

    @Test
    public void itemDetailsGiveThePriceOfAListedItemOnly() {
        // "¥480" comes from BillingClient's catalogue; a SKU missing from the catalogue gets an
        // empty list and gives request state 2.
        game.RequestItem(SUBSCRIPTION);
        idle();
        assertEquals(1, game.GetRequestItemState());
        assertEquals("¥480", game.GetPrice());

        game.RequestItem("item.unknown");
        idle();
        assertEquals(2, game.GetRequestItemState());
    }

    @Test
    public void purchaseFlowLaunchesAndTheUnpaidStoreCancelsIt() {
        game.RequestItem(SUBSCRIPTION);
        idle();
        // After item details, LaunchBilling gives billing state 1. The purchase screen then ends
        // with USER_CANCELED, which gives purchase state 2.
        game.LaunchBilling();
        assertEquals(1, game.GetBillingState());
        idle();
        assertEquals(2, game.GetPurchaseState());
    }

    @Test
    public void purchaseFlowRules() {
        // LaunchBilling without item details gives billing state 3. A purchase screen that ends
        // with ERROR gives purchase state 3.
        game.LaunchBilling();
        assertEquals(3, game.GetBillingState());

        BillingClient.purchaseScreenResponse = BillingClient.BillingResponseCode.ERROR;
        game.RequestItem(SUBSCRIPTION);
        idle();
        game.LaunchBilling();
        idle();
        assertEquals(3, game.GetPurchaseState());
    }

    /**
     * Builds a Purchase from the JSON fields the game reads; the signature is "signature-" plus
     * the state, e.g. "signature-1" for PURCHASED. purchaseJsonIsUrlSafeBase64WithoutPadding
     * relies on this JSON encoding to text that contains '-' or '_' and has a length that is not a
     * multiple of three.
     */
    private static Purchase purchase(int state, boolean acknowledged, String... skus) throws Exception {
        JSONObject json = new JSONObject()
            .put("orderId", "GPA.1234-56789??>")
            .put("purchaseState", state)
            .put("acknowledged", acknowledged)
            .put("productIds", new JSONArray(Arrays.asList(skus)));
        return new Purchase(json.toString(), "signature-" + state);
    }

    /**
     * Each call replaces the SUBS list, queries it, lets the answer arrive and returns the
     * resulting purchase state.
     */
    private int restore(Purchase... held) {
        BillingClient.heldPurchases.put(BillingClient.SkuType.SUBS, Arrays.asList(held));
        game.QueryPurchases(BillingClient.SkuType.SUBS);
        idle();
        return game.GetPurchaseState();
    }

    @Test
    public void restoreFindsNothingInTheUnpaidStoreAndGivesAHeldPurchase() throws Exception {
        // An empty store gives 8.
        assertEquals(8, restore());

        Purchase held = purchase(Purchase.PurchaseState.PURCHASED, false, SUBSCRIPTION);
        assertEquals(1, restore(held));
        assertFalse(game.GetPurchaseBase64Json().isEmpty());
        assertEquals("signature-1", game.GetPurchaseSignature());

        game.DeleteReceipts();
        // After DeleteReceipts the signature is null, not "".
        assertNull(game.GetPurchaseSignature());
    }

    @Test
    public void restoreRulesOfHandlePurchaseAndTheQuery() throws Exception {
        // Codes: pending and acknowledged gives 1. Another product, alone or bundled with the
        // subscription, gives 5. Purchase state 0 gives 6 with an empty signature. Two purchases
        // of the subscription give 7.
        assertEquals(1, restore(purchase(Purchase.PurchaseState.PENDING, true, SUBSCRIPTION)));
        assertEquals(5, restore(purchase(Purchase.PurchaseState.PURCHASED, true, "item.other")));
        assertEquals(5, restore(purchase(Purchase.PurchaseState.PURCHASED, true, SUBSCRIPTION, "item.other")));
        assertEquals(6, restore(purchase(0, false, SUBSCRIPTION)));
        assertEquals("", game.GetPurchaseSignature());
        assertEquals(7, restore(purchase(Purchase.PurchaseState.PURCHASED, false, SUBSCRIPTION),
            purchase(Purchase.PurchaseState.PURCHASED, false, SUBSCRIPTION)));
    }

    @Test
    public void purchaseJsonIsUrlSafeBase64WithoutPadding() throws Exception {
        Purchase held = purchase(Purchase.PurchaseState.PURCHASED, false, SUBSCRIPTION);
        restore(held);
        String base64 = game.GetPurchaseBase64Json();
        assertEquals(held.getOriginalJson(), new String(Base64.getUrlDecoder().decode(base64), "UTF-8"));
        assertTrue(held.getOriginalJson().length() % 3 != 0);
        assertFalse(base64.contains("+") || base64.contains("/") || base64.contains("="));
        assertTrue(base64.contains("_") || base64.contains("-"));
    }

    @Test
    public void appIdentityComesFromTheManifest() {
        // These must match the manifest; the version code comes back as a string.
        assertEquals("jp.co.valriria.subscription.Liarprincess", game.GetPackageName());
        assertEquals("1.0.2", game.GetAppVersionName());
        assertEquals("1000200", game.GetAppVersionCode());
    }

    @Test
    public void updateCheckStartsTheFlowOnlyWhenTheStoreHasANewerVersion() {
        // Store version 0 gives 2 and starts nothing. 1000201, one above the app's 1000200, gives
        // 1 and an ACTION_VIEW.
        game.CheckUpdate();
        idle();
        assertEquals(2, game.GetCheckUpdateState());
        assertNull(shadowOf(game).getNextStartedActivity());

        AppUpdateManager.storeVersionCode = 1000201;
        game.CheckUpdate();
        idle();
        assertEquals(1, game.GetCheckUpdateState());
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void loginTokenIsStoredEncryptedAndReadBack() {
        // The token must be stored in "secret_shared_prefs" without its plain text. The encryption
        // uses the AndroidKeyStore provider that HostApplication installs. Deleting it makes
        // GetLoginToken return "".
        game.SaveLoginToken("token-123");
        assertEquals("token-123", game.GetLoginToken());
        Map<String, ?> stored = game.getSharedPreferences("secret_shared_prefs", Context.MODE_PRIVATE).getAll();
        assertFalse(stored.isEmpty());
        assertFalse(stored.toString().contains("token-123"));

        game.DeleteLoginToken();
        assertEquals("", game.GetLoginToken());
    }

    @Test
    public void exitDialogShowsTheRightsCheckFailureAndCannotBeCancelled() {
        // The exit dialog has fixed Japanese text, cannot be cancelled, and IsDismissExitDialog
        // stays false while it shows.
        game.OpenExitDialog();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("権利確認失敗", shadowOf(dialog).getTitle().toString());
        assertEquals("認証を確認できませんでした。再起動をおこなってください。", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(game.IsDismissExitDialog());
    }
}
