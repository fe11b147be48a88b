/*
 * Hosts the native app in a NativeActivity and gives it plain Java methods for sign-in,
 * subscription billing, in-app updates, encrypted storage and restarting. Most operations start
 * work and return at once. Their outcome lands later, from a UI or library callback, in an int
 * state field that a caller reads through a matching getter. Each field is reset to 0 before its
 * work starts. The billing methods share one lazily built BillingClient and hand results to each
 * other through lastSkuDetails and the receipt fields. Sign-in runs by opening a URL with
 * OpenSigninIntent, then reading the query of the intent data in onResume.
 */
package jp.co.valriria.subscription.Liarprincess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.SignInButton;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RebootableActivity extends NativeActivity
{
	private final String TAG = RebootableActivity.class.getSimpleName();
	/**
	 * Filled from the login_code query parameter in onResume and cleared to empty by
	 * OpenSigninIntent.
	 */
	private String loginCode = "";
	/**
	 * Taken from the message parameter, else the error parameter, else set empty, whenever intent
	 * data arrives without login_code.
	 */
	private String loginErrorMessage = "";
	/**
	 * Set in onCreate so the static GetInstance can reach the activity; null until the first
	 * onCreate runs.
	 */
	private static Activity instance;
	/**
	 * Set true by OpenIntent and back to false by every onResume, so it stays true while the
	 * opened view is in front.
	 */
	boolean isBusyExternal = false;
	private LinearLayout linearLayout = null;
	private PopupWindow signinPopup = null;
	/**
	 * Written by the button click listeners: 1 for appleButton, 2 for signinButton, 3 for
	 * closeButton. 0 means no press since the last PopButtonState.
	 */
	private int signinButtonState = 0;
	private SignInButton signinButton = null;
	private ImageButton appleButton = null;
	private Button closeButton = null;

	private BillingClient billingClient = null;
	/**
	 * 0 while a connection is pending, 1 when setup returned OK, 2 when setup returned any other
	 * code, 3 after the service disconnected.
	 */
	private int connectState = 0;
	/**
	 * Set synchronously by LaunchBilling: 1 when the flow launched OK, 2 on another response code,
	 * 3 when no SkuDetails were loaded.
	 */
	private int billingState = 0;
	/**
	 * 1 means a receipt is stored in purchaseJson and purchaseSignature. Codes 2 to 10 mark the
	 * other outcomes set by the purchase listener, handlePurchase and QueryPurchases.
	 */
	private int purchaseState = 0;
	/**
	 * 0 while RequestItem waits, 1 when lastSkuDetails was filled, 2 when the query gave no usable
	 * result.
	 */
	private int requestItemState = 0;
	private SkuDetails lastSkuDetails = null;
	private String purchaseJson = "";
	private String purchaseSignature = "";

	AppUpdateManager appUpdateManager = null;
	/**
	 * 0 while pending, 1 when an immediate update flow started, 2 when no allowed immediate update
	 * exists, 3 when starting the flow threw, 4 when the info request failed.
	 */
	int checkUpdateState = 0;

	/**
	 * 0 after OpenSigninIntent, 1 when a login code arrived, 2 when there is no intent, 3 when
	 * data arrived without a code, 4 when the intent has no data.
	 */
	private int loginState = 0;

	/**
	 * Reset to false each time OpenExitDialog shows the dialog.
	 */
	boolean isDismissExitDialog = false;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		boolean isVulkanSupport = false;

		// The library is loaded before the native check is called, because the native method can
		// only bind after loadLibrary. Below API 24 the check is skipped and Vulkan support stays
		// false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			System.loadLibrary("VKC");
			isVulkanSupport = VulkanSupportCheck();
		}

		JniFunctions.s_isVulkanSupport = isVulkanSupport;
		instance = this;
	}

	// 再起動
	public void Reboot()
	{
		// A new task starts BootActivity, this activity finishes, and then the process is killed,
		// so the next launch begins in a fresh process with native state rebuilt.
		Intent intent = new Intent(this, BootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public boolean IsBusyExternal()
	{
		return isBusyExternal;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, including the return from a view opened by OpenIntent, which is
		// what clears the busy flag.
		isBusyExternal = false;

		Intent intent = getIntent();
		if (intent != null)
		{
			Uri data = intent.getData();
			if (data != null)
			{
				Map<String,String> map = new HashMap<>();
				String queryString = data.getQuery();
				if (queryString != null)
				{
					// Splits the query into pairs. "login_code=abc&x=1" maps login_code to abc and
					// x to 1. A piece with no '=' such as "flag" is skipped. A repeated key keeps
					// its last value.
					for (String query : queryString.split("&"))
					{
						String[] keyValue = query.split("=");
						if (keyValue.length < 2)
						{
							continue;
						}
						map.put(keyValue[0], keyValue[1]);
					}
				}

				// A login code wins over any error parameters. Only when it is absent is
				// loginErrorMessage chosen, and then loginState becomes 3.
				if (map.containsKey("login_code"))
				{
					loginCode = map.get("login_code");
					loginState = 1;
				}
				else
				{
					if (map.containsKey("message"))
					{
						loginErrorMessage = map.get("message");
					}
					else if (map.containsKey("error"))
					{
						loginErrorMessage = map.get("error");
						Log.d("LoginError", loginErrorMessage + ": " + map.get("error_description"));
					}
					else
					{
						loginErrorMessage = "";
					}

					loginState = 3;
				}
				// リセット
				intent.setData(null);
			}
			else
			{
				// The data is cleared after use, so a later resume with the same intent reaches
				// this branch and reports 4 instead of reading the code again.
				loginState = 4;
			}

		}
		else
		{
			// Reached only when getIntent returned null.
			loginState = 2;
		}
	}

	public static Activity GetInstance()
	{
		return instance;
	}

	public void MakeSigninButton()
	{
		final Activity act = this;
		// All view work is posted to the UI thread, because views may only be created and changed
		// there, whichever thread calls this method.
		this.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					Log.d("MakeSignin","Start");
					// The popup is built only when neither the layout nor the popup exists. This
					// keeps repeated calls from stacking popups.
					if(linearLayout == null && signinPopup == null)
					{
						Log.d("MakeSignin","null check");
						linearLayout = new LinearLayout(act);

						linearLayout.setGravity(Gravity.CENTER);
						linearLayout.setOrientation(LinearLayout.VERTICAL);

						// All sizes are derived from the current decor view, so they follow the
						// window size at the moment the Runnable runs.
						int box_width =  	act.getWindow().getDecorView().getWidth();
						int box_height =  	act.getWindow().getDecorView().getHeight();
						Log.d("MakeSignin","make linear(" + box_width + "," + box_height + ")");

						// The column is 40% of the window width, centred by 30% margins on each
						// side. With a decor width of 1000 it is 400 wide, with margins of 300.
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(box_width * 0.4), box_height);
						param.setMarginStart((int)(box_width * 0.3));
						param.setMarginEnd((int)(box_width * 0.3));
						linearLayout.setLayoutParams(param);

						signinButton = new SignInButton(act);
						signinButton.setSize(SignInButton.SIZE_STANDARD);
						Log.d("MakeSignin","make google signin");
						signinButton.setOnClickListener(
							new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									// The press is recorded and both sign-in buttons are disabled,
									// so a second press cannot overwrite the state before
									// PopButtonState reads it.
									signinButtonState = 2;
									Log.d("MakeSignin","press google signin");
									SetSigninButtonEnabled(false);
								}
							}
						);

						appleButton = new ImageButton(act);
						appleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
						Resources res = getResources();
						Bitmap apple_bm = BitmapFactory.decodeResource(res, R.drawable.appleid_button);
						// The scale keeps the bitmap's aspect ratio at 40% of the window width.
						// For a 200x50 bitmap and a width of 1000 the scale is 2.0, so the button
						// is 400x100.
						double appleID_scale = (box_width * 0.4) / apple_bm.getWidth();

						Log.d("MakeSignin","make apple signin");
						appleButton.setBackground(ResourcesCompat.getDrawable(res, R.drawable.appleid_button, null));
						ViewGroup.LayoutParams param_appleID = new ViewGroup.LayoutParams((int)(box_width * 0.4), (int)(apple_bm.getHeight() * appleID_scale));
						appleButton.setLayoutParams(param_appleID);

						// signinButton is made 2.5% larger than appleButton: a 400x100 appleButton
						// gives a 410x102 signinButton after int truncation.
						ViewGroup.LayoutParams param_googleID = new ViewGroup.LayoutParams((int)(param_appleID.width * 1.025), (int)(param_appleID.height * 1.025));
						signinButton.setLayoutParams(param_googleID);

						appleButton.setOnClickListener(
							new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									signinButtonState = 1;
									Log.d("MakeSignin","press apple signin");
									SetSigninButtonEnabled(false);
								}
							}
						);

						appleButton.setOnTouchListener(
							new View.OnTouchListener()
							{
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent)
								{
									// A dark tint shows while pressed and is cleared on release.
									// Returning false lets the event go on, so the click listener
									// still fires.
									switch(motionEvent.getAction())
									{
										case MotionEvent.ACTION_DOWN:
											view.setBackgroundTintList(
												ColorStateList.valueOf(Color.argb(64, 0, 0, 0))
											);
											view.setBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
											break;
										case MotionEvent.ACTION_UP:
											view.setBackgroundTintList(
												ColorStateList.valueOf(Color.argb(0, 0, 0, 0))
											);
											view.setBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
											break;
									}
									return false;
								}
							}
						);

						closeButton = new Button(act);
						Bitmap close_bm = BitmapFactory.decodeResource(res, R.drawable.close_button);
						// The close button is 15% of the window width at the bitmap's aspect
						// ratio. For a 100x40 bitmap and a width of 1000 the scale is 1.5, giving
						// 150x60.
						double close_scale = (box_width * 0.15) / close_bm.getWidth();
						closeButton.setBackground(ResourcesCompat.getDrawable(res, R.drawable.close_button, null));
						ViewGroup.LayoutParams param_close = new ViewGroup.LayoutParams((int)(box_width * 0.15), (int)(close_bm.getHeight() * close_scale) );
						closeButton.setLayoutParams(param_close);
						closeButton.setText("閉じる");
						closeButton.setTextColor(Color.WHITE);

						closeButton.setOnClickListener(
							new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									signinButtonState = 3;
									Log.d("MakeSignin","press close");
									SetSigninButtonEnabled(false);
								}
							}
						);

						closeButton.setOnTouchListener(
							new View.OnTouchListener()
							{
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent)
								{
									switch(motionEvent.getAction())
									{
										case MotionEvent.ACTION_DOWN:
											view.setBackgroundTintList(
												ColorStateList.valueOf(Color.argb(128, 0, 0, 0))
											);
											view.setBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
											break;
										case MotionEvent.ACTION_UP:
											view.setBackgroundTintList(
												ColorStateList.valueOf(Color.argb(0, 0, 0, 0))
											);
											view.setBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
											break;
									}
									return false;
								}
							}
						);

						Space space = new Space(act);
						// Both spacers share this 60-pixel-high params object.
						ViewGroup.LayoutParams param_v = new ViewGroup.LayoutParams(0, 60);
						space.setLayoutParams(param_v);
						Log.d("MakeSignin","make space");

						Space space2 = new Space(act);
						space2.setLayoutParams(param_v);
						Log.d("MakeSignin","make space2");

						// Views stack top to bottom in the order they are added: appleButton, a
						// spacer, signinButton, a spacer, the close button.
						linearLayout.addView(appleButton);
						linearLayout.addView(space);
						linearLayout.addView(signinButton);
						linearLayout.addView(space2);
						linearLayout.addView(closeButton);
						Log.d("MakeSignin","add views");

						signinPopup = new PopupWindow();
						// Touches outside the content do not dismiss the popup, so it only closes
						// through DeleteSigninButton or another dismiss call.
						signinPopup.setOutsideTouchable(false);

						Log.d("MakeSignin", getWindow().getDecorView().getWidth() + "," + getWindow().getDecorView().getHeight());
						signinPopup.setContentView(linearLayout);
						// The popup covers the whole decor view and the centred column sits inside
						// it.
						signinPopup.setWidth(getWindow().getDecorView().getWidth());
						signinPopup.setHeight(getWindow().getDecorView().getHeight());

						// Clearing the field on dismiss, together with DeleteSigninButton nulling
						// linearLayout, lets a later MakeSigninButton pass its null check.
						signinPopup.setOnDismissListener(
							new PopupWindow.OnDismissListener()
							{
								@Override
								public void onDismiss()
								{
									signinPopup = null;
								}
							}
						);

						signinPopup.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						// Hides the status and navigation bars for the popup's own view tree, with
						// sticky immersive mode bringing them back only briefly on a swipe.
						signinPopup.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);// hide navigation bar permanently in android activity
						Log.d("MakeSignin","add linear");
					}
				}
			}
		);
	}

	public void DeleteSigninButton()
	{
		this.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					// Acts only when both the layout and the popup exist, so calling it twice or
					// before MakeSigninButton does nothing.
					if(linearLayout != null && signinPopup != null)
					{
						linearLayout.removeAllViews();
						((ViewGroup)getWindow().getDecorView()).removeView(linearLayout);
						linearLayout = null;
						signinButton = null;
						appleButton = null;
						// Dismissing fires the listener set in MakeSigninButton, which nulls
						// signinPopup.
						signinPopup.dismiss();
					}
				}
			}
		);
	}

	public int PopButtonState()
	{
		// Reads and clears in one call, so each press is reported at most once.
		int state = signinButtonState;
		signinButtonState = 0;
		return state;
	}

	public void SetSigninButtonEnabled(boolean is_enabled)
	{
		// Does nothing when the buttons have not been built or have been removed.
		if(signinButton != null && appleButton != null)
		{
			signinButton.setEnabled(is_enabled);
			appleButton.setEnabled(is_enabled);
		}
	}

	int GetConnectState()
	{
		return connectState;
	}
	int GetBillingState()
	{
		return billingState;
	}

	public void InitializeBilling()
	{
		// Builds the client once. Each billing entry point calls this first, so billingClient is
		// never null when used.
		if (billingClient != null)
		{
			return;
		}

		PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener()
		{
			@Override
			public void onPurchasesUpdated(
				@NonNull BillingResult billingResult,
				@Nullable List<Purchase> purchases
			)
			{
				// The listener gets every updated purchase. Each handlePurchase call resets the
				// receipt fields, so with several purchases the last one decides purchaseState.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
					&& purchases != null
				)
				{
					for (Purchase p : purchases)
					{
						handlePurchase(p);
					}
				}
				else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
				{
					purchaseState = 2;
				}
				else
				{
					purchaseState = 3;
				}
			}
		};

		// Pending purchases are enabled, and every purchase update is routed to the listener
		// above.
		billingClient =
			BillingClient.newBuilder(this)
			.setListener(purchasesUpdatedListener)
			.enablePendingPurchases()
			.build();
	}

	public void StartConnection()
	{
		InitializeBilling();
		// Reset before connecting, so 0 means the setup callback has not yet arrived.
		connectState = 0;

		billingClient.startConnection(
			new BillingClientStateListener()
			{
				@Override
				public void onBillingSetupFinished(@NonNull BillingResult billingResult)
				{
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
					{
						connectState = 1;
					}
					else
					{
						connectState = 2;
					}
				}

				@Override
				public void onBillingServiceDisconnected()
				{
					// A disconnect after a successful setup overwrites 1 with 3, so a caller can
					// tell that it must call StartConnection again.
					connectState = 3;
				}
			}
		);
	}

	public void RequestItem(String skuString)
	{
		List<String> skuList = new ArrayList<>();
		skuList.add(skuString);
		lastSkuDetails = null;
		requestItemState = 0;
		InitializeBilling();

		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		// Queries a single SKU as a subscription.
		builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		billingClient.querySkuDetailsAsync(
			builder.build(),
			new SkuDetailsResponseListener()
			{
				@Override
				public void onSkuDetailsResponse(
					@NonNull BillingResult billingResult,
					@Nullable List<SkuDetails> skuDetailsList
				) {
					// Only the first returned entry is kept. LaunchBilling and GetPrice use it.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
						&& ! skuDetailsList.isEmpty()
					)
					{
						lastSkuDetails = skuDetailsList.get(0);
						requestItemState = 1;
					}
					else
					{
						requestItemState = 2;
					}
				}
			}
		);
	}

	public int GetRequestItemState()
	{
		return requestItemState;
	}

	/**
	 * Meaningful only once GetRequestItemState returns 1, when lastSkuDetails has been set.
	 */
	public String GetPrice()
	{
		return lastSkuDetails.getPrice();
	}

	public void LaunchBilling()
	{
		// Both are reset, so the result of an earlier purchase cannot be mistaken for this one.
		// The purchase result itself arrives later through the listener in InitializeBilling.
		billingState = 0;
		purchaseState = 0;

		if (lastSkuDetails == null)
		{
			billingState = 3;
			return;
		}

		BillingFlowParams flowParams = BillingFlowParams.newBuilder()
			.setSkuDetails(lastSkuDetails)
			.build();
		BillingResult billingResult = LaunchBillingParam(flowParams);

		// OK only means the flow was shown. Completion or cancellation is reported through
		// purchaseState.
		if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			billingState = 1;
		}
		else
		{
			billingState = 2;
		}
	}

	private BillingResult LaunchBillingParam(BillingFlowParams flowParams)
	{
		InitializeBilling();
		return billingClient.launchBillingFlow(this, flowParams);
	}

	private void handlePurchase(Purchase purchase)
	{
		// Cleared first, so a purchase that does not qualify leaves no stale receipt behind.
		purchaseState = 0;
		purchaseJson = "";
		purchaseSignature = "";
		InitializeBilling();

		// Both purchased and pending purchases go on to the receipt checks. Any other state gives
		// 6.
		if (
			purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
			|| purchase.getPurchaseState() == Purchase.PurchaseState.PENDING
		)
		{
			// An unacknowledged purchase always hands out its receipt, whatever its SKUs.
			if (! purchase.isAcknowledged())
			{
				purchaseState = 1;
				purchaseJson = purchase.getOriginalJson();
				purchaseSignature = purchase.getSignature();
			}
			else
			{
				List<String> skus = purchase.getSkus();

				// An acknowledged purchase yields a receipt only when it holds exactly one SKU
				// equal to the expected subscription ID. Otherwise the state is 5.
				if(skus.size() == 1)
				{
					if(skus.get(0).equals("item.subscription.liarprincess"))
					{
						purchaseState = 1;
						purchaseJson = purchase.getOriginalJson();
						purchaseSignature = purchase.getSignature();
					}
					else
					{
						purchaseState = 5;
					}
				}
				else
				{
					purchaseState = 5;
				}
			}
		}
		else
		{
			purchaseState = 6;
		}

	}

	public int GetPurchaseState()
	{
		return purchaseState;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public String GetPurchaseBase64Json()
	{
		// Encodes with the URL-safe alphabet and no padding. "ab" becomes "YWI" rather than
		// "YWI=". java.util.Base64 needs API 26, hence the annotation.
		byte[] bytes = purchaseJson.getBytes(StandardCharsets.UTF_8);
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		byte[] encoded = encoder.encode( bytes );
		return new String(encoded, StandardCharsets.UTF_8);
	}

	public String GetPurchaseSignature()
	{
		return purchaseSignature;
	}

	public void DeleteReceipts()
	{
		purchaseJson = null;
		purchaseSignature = null;
	}

	public void QueryPurchases(String skuType)
	{
		// Reset so 0 means the query has not answered yet.
		purchaseState = 0;
		InitializeBilling();

		billingClient.queryPurchasesAsync(
			skuType,
			new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(
					@NonNull BillingResult billingResult,
					@NonNull List<Purchase> purchases
				)
				{
					// One purchase is passed to handlePurchase. Several give 7, none gives 8, a
					// null list gives 9 and a non-OK response gives 10.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
					{
						if (purchases != null)
						{
							if (purchases.size() == 1)
							{
								handlePurchase(purchases.get(0));
							}
							else if (purchases.size() > 1)
							{
								purchaseState = 7;
							}
							else
							{
								purchaseState = 8;
							}
						}
						else
						{
							purchaseState = 9;
						}
					}
					else
					{
						purchaseState = 10;
					}
				}
			}
		);
	}

	public String GetLoginCode()
	{
		return loginCode;
	}

	public int GetLoginState()
	{
		return loginState;
	}

	public String GetLoginErrorMessage()
	{
		return loginErrorMessage;
	}

	public void OpenSigninIntent(String appleSigninURL)
	{
		// Clears the previous result, so loginState stays 0 until onResume reads the redirected
		// intent.
		loginState = 0;
		loginCode = "";
		OpenIntent(appleSigninURL);
	}

	public void OpenIntent(String url)
	{
		// The busy flag is set before launching and cleared by the next onResume.
		isBusyExternal = true;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Opens the URL with ACTION_VIEW, using request code 0.
		startActivityForResult(intent, 0);
	}

	public String GetPackageName()
	{
		return getPackageName();
	}

	public String GetAppVersionName()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(
				getPackageName(),
				PackageManager.GET_META_DATA
			);
			// Returns an empty string when the package lookup fails.
			return info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return "";
	}

	public String GetAppVersionCode()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(
				getPackageName(),
				PackageManager.GET_META_DATA
			);
			// The int code is turned into text, so 12 becomes "12". An empty string means the
			// lookup failed.
			return "" + info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return "";
	}

	public void CheckUpdate()
	{
		// A manager is created on every call. The update flow uses request code 300.
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
		checkUpdateState = 0;

		// Checks that the platform will allow the specified type of update.
		appUpdateInfoTask.addOnSuccessListener(
			appUpdateInfo -> {
				// Only an immediate update counts. An available update that only allows another
				// type gives state 2.
				if (appUpdateInfo.updateAvailability()
					== UpdateAvailability.UPDATE_AVAILABLE
					// For a flexible update, use AppUpdateType.FLEXIBLE
					&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
				)
				{
					try
					{
						appUpdateManager.startUpdateFlowForResult(
							appUpdateInfo,
							AppUpdateType.IMMEDIATE,
							this,
							300
						);
						// 1 means the flow was started, not that the update finished.
						checkUpdateState = 1;
					}
					catch(IntentSender.SendIntentException e)
					{
						checkUpdateState = 3;
					}
				}
				else
				{
					checkUpdateState = 2;
				}
			}
		);

		appUpdateInfoTask.addOnFailureListener(
			e -> {
				// Failure of the info request itself, distinct from an update being unavailable.
				checkUpdateState = 4;
			}
		);
	}

	int GetCheckUpdateState()
	{
		return checkUpdateState;
	}

	void SaveEncryptedValue(String keyString, String valueString)
	{
		try
		{
			// The master key and encrypted preferences are opened again on every call. Keys are
			// encrypted with AES256-SIV and values with AES256-GCM, all in the same
			// "secret_shared_prefs" file that GetEncryptedValue and DeleteEncryptedValue open.
			String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
			SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
				"secret_shared_prefs",
				masterKeyAlias,
				this,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
			);

			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putString(keyString, valueString);
			// apply writes in the background and returns at once. An error after this point is not
			// reported to the caller.
			editor.apply();
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	String GetEncryptedValue(String keyString)
	{
		try
		{
			String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
			SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
				"secret_shared_prefs",
				masterKeyAlias,
				this,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
			);

			// Returns an empty string both for an absent key and when opening the store threw, so
			// callers cannot tell the two apart.
			return sharedPreferences.getString(keyString, "");
		}  catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	void DeleteEncryptedValue(String keyString)
	{
		try
		{
			String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
			SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
				"secret_shared_prefs",
				masterKeyAlias,
				this,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
			);

			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.remove(keyString);
			// commit writes synchronously, so the key is gone from storage when this method
			// returns.
			editor.commit();
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	void SaveLoginToken(String token)
	{
		// All three token methods use the same "login_token" key.
		SaveEncryptedValue("login_token", token);
	}

	String GetLoginToken()
	{
		return GetEncryptedValue("login_token");
	}

	void DeleteLoginToken()
	{
		DeleteEncryptedValue("login_token");
	}

	void OpenExitDialog()
	{
		// The dialog cannot be cancelled and has no buttons, so back presses and outside touches
		// leave it open.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder
			.setMessage("認証を確認できませんでした。再起動をおこなってください。")
			.setTitle("権利確認失敗")
			.setCancelable(false);

		runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					// The dialog is created and shown on the UI thread, and the flag is reset only
					// once it is showing.
					AlertDialog dialog = alertBuilder.create();
					dialog.show();
					isDismissExitDialog = false;
				}
			}
		);
	}

	/**
	 * Reports the flag that OpenExitDialog resets to false when it shows the dialog.
	 */
	boolean IsDismissExitDialog()
	{
		return isDismissExitDialog;
	}

	// jniインターフェース
	public native boolean VulkanSupportCheck();
}
