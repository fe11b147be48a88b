/*
 * Shows one modal popup over an activity and lets the caller poll the user's answer through static
 * flags. The popup is a WebView message above one or two image buttons. Each Show method checks
 * and sets showing on the caller's thread, then posts the view building to the UI thread. There
 * the popup is sized from the window and from the proportions of the dialog_window and yes_button
 * bitmaps. Button clicks only set responded and agreed, and nothing closes the popup until Dismiss
 * clears those flags and hides the window. The URL variants report page loading through
 * ViewClient, which writes isLoaded and isLoadError for IsSuccessLoad.
 */
package jp.co.valriria.subscription.Liarprincess;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class JNIFunctionsForGUIWindowOperation {
    /**
     * Set true by a yes click and false by a no click in the two-button windows; one-button
     * windows leave it unchanged. Dismiss resets it, and IsAgreed reports it only while showing is
     * true.
     */
    static boolean agreed = false;
    /**
     * Set by any button click. Only Dismiss clears it; none of the Show methods reset it.
     */
    static boolean responded = false;
    /**
     * Blocks a second popup. The Show methods set it before posting their UI work, and only
     * Dismiss's UI-thread runnable clears it, so it stays true from the request until the window
     * has been taken down.
     */
    static boolean showing = false;
    /**
     * Written by ViewClient on the UI thread and reset only by the two URL-loading Show methods;
     * the HTML variants leave whatever value the last URL window produced.
     */
    static boolean isLoadError = false;
    static boolean isLoaded = false;
    /**
     * Holds the popup built by the most recent Show runnable; Dismiss hides whichever instance is
     * stored here.
     */
    static PopupWindow messagePopupWindow = null;

    /**
     * Assigned only in Show2ButtonWindow, so SetActiveYesButton acts on the yes button of the last
     * such window and does nothing before the first one.
     */
    static ButtonWithScaleAnimation waitYesButton;

    /**
     * Shows the page at URL with one button. The click only sets responded, so callers poll
     * IsResponded and then call Dismiss. The method returns at once and the view is built later on
     * the UI thread.
     */
    public static void Show1ButtonWindow(Activity activity, String URL, String buttonText)
    {
        // Returns without building anything while a popup is shown or still pending, so a repeated
        // call does not replace messagePopupWindow before Dismiss.
        if(showing) return;

        // Load flags are cleared before posting, so IsSuccessLoad does not report the previous
        // page's result while the new WebView is still loading.
        isLoaded = false;
        isLoadError = false;
        // Set here on the calling thread rather than in the runnable, so IsShowing turns true at
        // once and a Dismiss issued right after this call is not ignored by its showing check.
        showing = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //ダイアログのアスペクト比を計算
                Bitmap dialogBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.dialog_window);
                // Width-to-height ratio of the dialog frame image, used below so the WebView keeps
                // the frame's proportions; the bitmap is decoded only to read its size.
                double dialog_aspect_ratio =(double)dialogBitmap.getWidth() / dialogBitmap.getHeight();
                //ボタンのアスペクト比を計算
                Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.yes_button);
                // Ratio of the yes_button image; the same ratio also sizes the no and buy buttons
                // in the two-button windows.
                double button_aspect_ratio = (double)buttonBitmap.getWidth() / buttonBitmap.getHeight();

                //ポップアップの幅、高さを計算
                int popupWidth, popupHeight;
                // API 30 and later read the current window bounds, and older versions fall back to
                // the default display metrics. Either way the popup gets 75% of the width and 85%
                // of the height; for example, 1080x1920 gives 810x1632.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    //画面サイズ取得
                    popupWidth = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().width() * 0.75);
                    popupHeight = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().height() * 0.85);
                } else {
                    DisplayMetrics metrix = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);

                    popupWidth = (int)(metrix.widthPixels*0.75);
                    popupHeight = (int)(metrix.heightPixels*0.85);
                }

                // Up to 80% of the popup height goes to the message and 20% to the button row. The
                // cast truncates first, so 1632*0.8=1305.6 becomes 1305.0.
                double webViewHeight = (int)(popupHeight*0.8);
                int webViewWidth, webViewHeightInt;
                // Fits the frame ratio into a popupWidth by webViewHeight box. If the frame is
                // narrower than the box, height is the limit; otherwise width is. For a 810x1305
                // box (ratio about 0.62) and a frame of ratio 1.5, the else branch gives 810x540.
                // In landscape, a 1440x734 box (ratio about 1.96) takes this branch and gives
                // 1101x734.
                if(dialog_aspect_ratio<popupWidth/webViewHeight) {
                    webViewHeightInt=(int)webViewHeight;
                    webViewWidth=(int)(webViewHeight*dialog_aspect_ratio);
                }else {
                    webViewHeightInt=(int)(popupWidth/dialog_aspect_ratio);
                    webViewWidth = popupWidth;
                }

                // The row height is 20% of the popup, truncated. The button itself may use at most
                // 90% of its half-width cell.
                float buttonHeight = (int)(popupHeight*0.2);
                int buttonWidth = (int)(popupWidth*0.5*0.9);
                int buttonHeightInt = (int)buttonHeight;
                // Same fit for the button image inside a buttonWidth by buttonHeightInt box. In
                // landscape, 648x183 (ratio 3.54) is wider than a ratio 3.0 image, so the width
                // shrinks to 549. In portrait, 364x326 is narrower, so the height shrinks to 121.
                if(button_aspect_ratio<(double)buttonWidth/buttonHeightInt) {
                    buttonWidth=(int)(buttonHeightInt*button_aspect_ratio);
                }else {
                    buttonHeightInt=(int)(buttonWidth/button_aspect_ratio);
                }

                Drawable dialogWindowDrawable =  activity.getResources().getDrawable(R.drawable.dialog_window);

                //テキスト表示処理
                WebView messageView = new WebView(activity);
                messageView.setBackground(dialogWindowDrawable);
                messageView.loadUrl(URL);
                messageView.getSettings().setJavaScriptEnabled(true);
                // The page loads asynchronously; its finish and main-frame error callbacks go to
                // this client, which writes the shared static load flags.
                messageView.setWebViewClient(new JNIFunctionsForGUIWindowOperation.ViewClient());

                Drawable yesButtonDrawable =  activity.getResources().getDrawable(R.drawable.yes_button);

                //ボタン表示処理
                ButtonWithScaleAnimation yesButton = new ButtonWithScaleAnimation(activity);
                // The caller's label is auto-sized to the fitted button further down.
                yesButton.setText(buttonText);
                //background image
                yesButton.setBackground(yesButtonDrawable);
                //click listener
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only marks a response: the popup stays up until Dismiss, and agreed
                        // keeps its previous value.
                        responded = true;
                    }
                });
                yesButton.setGravity(Gravity.CENTER);

                LinearLayout yesButtonLayout = new LinearLayout(activity);
                yesButtonLayout.setBackgroundColor(Color.TRANSPARENT);
                yesButtonLayout.setGravity(Gravity.CENTER);
                // The inner cell centers the aspect-fitted button, and addView with explicit sizes
                // gives it fixed pixel layout params.
                yesButtonLayout.addView(yesButton, buttonWidth, buttonHeightInt);
                // Uniform auto-sizing scales the label to fit the fitted button bounds instead of
                // using a fixed text size.
                yesButton.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

                LinearLayout buttonLayout = new LinearLayout(activity);
                buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                buttonLayout.setGravity(Gravity.CENTER);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The single cell takes half the popup width and is centered in the row by
                // buttonLayout's gravity.
                buttonLayout.addView(yesButtonLayout, (int)(popupWidth*0.5), (int)buttonHeight);

                //全体フレームのレイアウトを作成
                LinearLayout popupLayout = new LinearLayout(activity);
                popupLayout.setBackgroundColor(Color.TRANSPARENT);
                popupLayout.setOrientation(LinearLayout.VERTICAL);
                popupLayout.setGravity(Gravity.CENTER);
                // The message and the button row stack vertically. Their heights are at most 80%
                // and 20% of popupHeight, so together they fit inside the popup.
                popupLayout.addView(messageView, webViewWidth, webViewHeightInt);
                popupLayout.addView(buttonLayout, popupWidth, (int)buttonHeight);
                //Popup生成
                messagePopupWindow = new PopupWindow(activity);

                messagePopupWindow.setWidth(popupWidth);
                messagePopupWindow.setHeight(popupHeight);
                // With clipping off, the window's placement is not constrained to the screen
                // edges.
                messagePopupWindow.setClippingEnabled(false);
                messagePopupWindow.setContentView(popupLayout);
                // A transparent window background leaves only the frame and button images visible
                // around the content.
                messagePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                messagePopupWindow.setAnimationStyle(R.style.popup_window);

                // The decor view only supplies the window token; Gravity.CENTER with zero offsets
                // centers the popup on screen.
                messagePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                // Applies the settings above to the window that was just shown.
                messagePopupWindow.update();
            }
        });
    }

    /**
     * Two-button URL window. A yes click sets agreed true and a no click sets it false, and both
     * set responded. isPurchase swaps the buy_button image in for yes. Both buttons get one shared
     * size, computed from yes_button's ratio.
     */
    public static void Show2ButtonWindow(Activity activity, String URL, String yesMessage, String noMessage, boolean isPurchase)
    {
        if(showing) return;
        showing = true;


        // Cleared before the runnable is posted, so a poll right after this call reads no load
        // until the new page reports back.
        isLoaded = false;
        isLoadError = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //ダイアログのアスペクト比を計算
                Bitmap dialogBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.dialog_window);
                double dialog_aspect_ratio =(double)dialogBitmap.getWidth() / dialogBitmap.getHeight();
                //ボタンのアスペクト比を計算
                Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.yes_button);
                double button_aspect_ratio = (double)buttonBitmap.getWidth() / buttonBitmap.getHeight();

                //ポップアップの幅、高さを計算
                int popupWidth, popupHeight;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    //画面サイズ取得
                    popupWidth = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().width() * 0.75);
                    popupHeight = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().height() * 0.85);
                } else {
                    DisplayMetrics metrix = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);

                    popupWidth = (int)(metrix.widthPixels*0.75);
                    popupHeight = (int)(metrix.heightPixels*0.85);
                }

                double webViewHeight = (int)(popupHeight*0.8);
                int webViewWidth, webViewHeightInt;
                if(dialog_aspect_ratio<popupWidth/webViewHeight) {
                    webViewHeightInt=(int)webViewHeight;
                    webViewWidth=(int)(webViewHeight*dialog_aspect_ratio);
                }else {
                    webViewHeightInt=(int)(popupWidth/dialog_aspect_ratio);
                    webViewWidth = popupWidth;
                }

                float buttonHeight = (int)(popupHeight*0.2);
                int buttonWidth = (int)(popupWidth*0.5*0.9);
                int buttonHeightInt = (int)buttonHeight;
                if(button_aspect_ratio<(double)buttonWidth/buttonHeightInt) {
                    buttonWidth=(int)(buttonHeightInt*button_aspect_ratio);
                }else {
                    buttonHeightInt=(int)(buttonWidth/button_aspect_ratio);
                }


                Drawable dialogWindowDrawable =  activity.getResources().getDrawable(R.drawable.dialog_window);

                //テキスト表示処理
                WebView messageView = new WebView(activity);
                messageView.setBackground(dialogWindowDrawable);
                // Same loading path as the one-button URL window; ViewClient reports this page
                // through the shared load flags.
                messageView.loadUrl(URL);
                messageView.getSettings().setJavaScriptEnabled(true);
                messageView.setWebViewClient(new JNIFunctionsForGUIWindowOperation.ViewClient());

                // isPurchase changes only the yes button's image; its label and click handling are
                // the same either way.
                Drawable yesButtonDrawable;
                if(isPurchase)
                {
                    yesButtonDrawable = activity.getResources().getDrawable(R.drawable.buy_button);
                }
                else
                {
                    yesButtonDrawable = activity.getResources().getDrawable(R.drawable.yes_button);
                }
                Drawable noButtonDrawable = activity.getResources().getDrawable(R.drawable.no_button);

                //ボタン表示処理
                ButtonWithScaleAnimation yesButton = new ButtonWithScaleAnimation(activity);
                yesButton.setText(yesMessage);
                //background image
                yesButton.setBackground(yesButtonDrawable);
                //click listener
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        responded = true;
                        agreed = true;
                    }
                });
                yesButton.setGravity(Gravity.CENTER);
                // Stored so SetActiveYesButton can later enable or grey out this button while the
                // window is up.
                waitYesButton = yesButton;

                LinearLayout yesButtonLayout = new LinearLayout(activity);
                yesButtonLayout.setBackgroundColor(Color.TRANSPARENT);
                yesButtonLayout.setGravity(Gravity.CENTER);
                yesButtonLayout.addView(yesButton, buttonWidth, buttonHeightInt);
                yesButton.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

                ButtonWithScaleAnimation noButton = new ButtonWithScaleAnimation(activity);
                noButton.setText(noMessage);
                noButton.setBackground(noButtonDrawable);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The no click writes false explicitly, so the answer does not depend on
                        // what agreed held before.
                        responded = true;
                        agreed = false;
                    }
                });
                noButton.setGravity(Gravity.CENTER);

                LinearLayout noButtonLayout = new LinearLayout(activity);
                noButtonLayout.setBackgroundColor(Color.TRANSPARENT);
                noButtonLayout.setGravity(Gravity.CENTER);
                // The no button gets the same fitted size as yes, although that size came from
                // yes_button's ratio.
                noButtonLayout.addView(noButton, buttonWidth, buttonHeightInt);
                noButton.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);


                LinearLayout buttonLayout = new LinearLayout(activity);
                buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                buttonLayout.setGravity(Gravity.CENTER);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The yes and no cells each take half the popup width, with yes on the left.
                buttonLayout.addView(yesButtonLayout, (int)(popupWidth*0.5), (int)buttonHeight);
                buttonLayout.addView(noButtonLayout, (int)(popupWidth*0.5), (int)buttonHeight);

                //全体フレームのレイアウトを作成
                LinearLayout popupLayout = new LinearLayout(activity);
                popupLayout.setBackgroundColor(Color.TRANSPARENT);
                popupLayout.setOrientation(LinearLayout.VERTICAL);
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.addView(messageView, webViewWidth, webViewHeightInt);
                popupLayout.addView(buttonLayout, popupWidth, (int)buttonHeight);
                //Popup生成
                messagePopupWindow = new PopupWindow(activity);

                messagePopupWindow.setWidth(popupWidth);
                messagePopupWindow.setHeight(popupHeight);
                messagePopupWindow.setClippingEnabled(false);
                messagePopupWindow.setContentView(popupLayout);
                messagePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                messagePopupWindow.setAnimationStyle(R.style.popup_window);

                messagePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                messagePopupWindow.update();
            }
        });
    }

    /**
     * Shows caller-supplied HTML with one button. The page goes in through loadData and no
     * ViewClient is installed, so the load flags are neither reset nor updated and IsSuccessLoad
     * does not track this window.
     */
    public static void Show1ButtonWindowHtml(Activity activity, String htmlText, String buttonText)
    {
        if(showing) return;

        showing = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //ダイアログのアスペクト比を計算
                Bitmap dialogBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.dialog_window);
                double dialog_aspect_ratio =(double)dialogBitmap.getWidth() / dialogBitmap.getHeight();
                //ボタンのアスペクト比を計算
                Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.yes_button);
                double button_aspect_ratio = (double)buttonBitmap.getWidth() / buttonBitmap.getHeight();

                //ポップアップの幅、高さを計算
                int popupWidth, popupHeight;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    //画面サイズ取得
                    popupWidth = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().width() * 0.75);
                    popupHeight = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().height() * 0.85);
                } else {
                    DisplayMetrics metrix = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);

                    popupWidth = (int)(metrix.widthPixels*0.75);
                    popupHeight = (int)(metrix.heightPixels*0.85);
                }

                // Sizing matches the URL windows; only the way the WebView is filled differs.
                double webViewHeight = (int)(popupHeight*0.8);
                int webViewWidth, webViewHeightInt;
                if(dialog_aspect_ratio<popupWidth/webViewHeight) {
                    webViewHeightInt=(int)webViewHeight;
                    webViewWidth=(int)(webViewHeight*dialog_aspect_ratio);
                }else {
                    webViewHeightInt=(int)(popupWidth/dialog_aspect_ratio);
                    webViewWidth = popupWidth;
                }

                float buttonHeight = (int)(popupHeight*0.2);
                int buttonWidth = (int)(popupWidth*0.5*0.9);
                int buttonHeightInt = (int)buttonHeight;
                if(button_aspect_ratio<(double)buttonWidth/buttonHeightInt) {
                    buttonWidth=(int)(buttonHeightInt*button_aspect_ratio);
                }else {
                    buttonHeightInt=(int)(buttonWidth/button_aspect_ratio);
                }

                Drawable dialogWindowDrawable =  activity.getResources().getDrawable(R.drawable.dialog_window);

                //テキスト表示処理
                WebView messageView = new WebView(activity);
                messageView.setBackground(dialogWindowDrawable);
                messageView.setBackgroundColor(Color.TRANSPARENT);
                // Text without its own size uses a default font size of 40. A wide viewport plus
                // overview mode makes the page use its viewport width and zoom out so the content
                // fits the view width.
                messageView.getSettings().setDefaultFontSize(40);
                // The HTML string is handed over inline as data rather than fetched from a URL,
                // and is declared as UTF-8.
                messageView.loadData(htmlText, "text/html; charset=utf-8", "UTF-8");
                messageView.getSettings().setLoadWithOverviewMode(true);
                messageView.getSettings().setUseWideViewPort(true);
                messageView.getSettings().setJavaScriptEnabled(true);

                // The close button reuses yes_button's image, whose ratio sized it above.
                Drawable closeButtonDrawable =  activity.getResources().getDrawable(R.drawable.yes_button);

                //ボタン表示処理
                ButtonWithScaleAnimation closeButton = new ButtonWithScaleAnimation(activity);
                closeButton.setText(buttonText);
                //background image
                closeButton.setBackground(closeButtonDrawable);
                //click listener
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("************** responded **************");
                        // As in the other windows, the click only records the response and leaves
                        // closing to Dismiss.
                        responded = true;
                    }
                });
                closeButton.setGravity(Gravity.CENTER);

                LinearLayout closeButtonLayout = new LinearLayout(activity);
                closeButtonLayout.setBackgroundColor(Color.TRANSPARENT);
                closeButtonLayout.setGravity(Gravity.CENTER);
                closeButtonLayout.addView(closeButton, buttonWidth, buttonHeightInt);
                closeButton.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

                LinearLayout buttonLayout = new LinearLayout(activity);
                buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                buttonLayout.setGravity(Gravity.CENTER);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                buttonLayout.addView(closeButtonLayout, (int)(popupWidth*0.5), (int)buttonHeight);

                //全体フレームのレイアウトを作成
                LinearLayout popupLayout = new LinearLayout(activity);
                popupLayout.setBackgroundColor(Color.TRANSPARENT);
                popupLayout.setOrientation(LinearLayout.VERTICAL);
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.addView(messageView, webViewWidth, webViewHeightInt);
                popupLayout.addView(buttonLayout, popupWidth, (int)buttonHeight);
                //Popup生成
                messagePopupWindow = new PopupWindow(activity);

                messagePopupWindow.setWidth(popupWidth);
                messagePopupWindow.setHeight(popupHeight);
                messagePopupWindow.setClippingEnabled(false);
                messagePopupWindow.setContentView(popupLayout);
                messagePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                messagePopupWindow.setAnimationStyle(R.style.popup_window);

                // Centered over the decor view like the other windows; the printed popup reference
                // is only console output.
                messagePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                messagePopupWindow.update();
                System.out.println(messagePopupWindow);
            }
        });
    }

    /**
     * Two-button HTML window. It combines the yes/no flags and the isPurchase image choice of
     * Show2ButtonWindow with the inline HTML loading of Show1ButtonWindowHtml. It does not store
     * waitYesButton, so SetActiveYesButton keeps pointing at the last Show2ButtonWindow button.
     */
    public static void Show2ButtonWindowHtml(Activity activity, String htmlText, String yesMessage, String noMessage, boolean isPurchase)
    {
        if(showing) return;
        showing = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //ダイアログのアスペクト比を計算
                Bitmap dialogBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.dialog_window);
                double dialog_aspect_ratio =(double)dialogBitmap.getWidth() / dialogBitmap.getHeight();
                //ボタンのアスペクト比を計算
                Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.yes_button);
                double button_aspect_ratio = (double)buttonBitmap.getWidth() / buttonBitmap.getHeight();

                //ポップアップの幅、高さを計算
                int popupWidth, popupHeight;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    //画面サイズ取得
                    popupWidth = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().width() * 0.75);
                    popupHeight = (int)(activity.getWindowManager().getCurrentWindowMetrics().getBounds().height() * 0.85);
                } else {
                    DisplayMetrics metrix = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);

                    popupWidth = (int)(metrix.widthPixels*0.75);
                    popupHeight = (int)(metrix.heightPixels*0.85);
                }

                double webViewHeight = (int)(popupHeight*0.8);
                int webViewWidth, webViewHeightInt;
                if(dialog_aspect_ratio<popupWidth/webViewHeight) {
                    webViewHeightInt=(int)webViewHeight;
                    webViewWidth=(int)(webViewHeight*dialog_aspect_ratio);
                }else {
                    webViewHeightInt=(int)(popupWidth/dialog_aspect_ratio);
                    webViewWidth = popupWidth;
                }

                float buttonHeight = (int)(popupHeight*0.2);
                int buttonWidth = (int)(popupWidth*0.5*0.9);
                int buttonHeightInt = (int)buttonHeight;
                if(button_aspect_ratio<(double)buttonWidth/buttonHeightInt) {
                    buttonWidth=(int)(buttonHeightInt*button_aspect_ratio);
                }else {
                    buttonHeightInt=(int)(buttonWidth/button_aspect_ratio);
                }


                Drawable dialogWindowDrawable =  activity.getResources().getDrawable(R.drawable.dialog_window);

                //テキスト表示処理
                WebView messageView = new WebView(activity);
                messageView.setBackground(dialogWindowDrawable);
                messageView.setBackgroundColor(Color.TRANSPARENT);
                messageView.getSettings().setDefaultFontSize(40);
                messageView.loadData(htmlText, "text/html; charset=utf-8", "UTF-8");
                messageView.getSettings().setLoadWithOverviewMode(true);
                messageView.getSettings().setUseWideViewPort(true);
                // JavaScript inside the supplied HTML is allowed to run.
                messageView.getSettings().setJavaScriptEnabled(true);

                Drawable yesButtonDrawable;
                if(isPurchase)
                {
                    yesButtonDrawable = activity.getResources().getDrawable(R.drawable.buy_button);
                }
                else
                {
                    yesButtonDrawable = activity.getResources().getDrawable(R.drawable.yes_button);
                }
                Drawable noButtonDrawable = activity.getResources().getDrawable(R.drawable.no_button);

                //ボタン表示処理
                ButtonWithScaleAnimation yesButton = new ButtonWithScaleAnimation(activity);
                yesButton.setText(yesMessage);
                //background image
                yesButton.setBackground(yesButtonDrawable);
                //click listener
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("************** YES CLICKED **************");
                        responded = true;
                        agreed = true;
                    }
                });
                yesButton.setGravity(Gravity.CENTER);

                LinearLayout yesButtonLayout = new LinearLayout(activity);
                yesButtonLayout.setBackgroundColor(Color.TRANSPARENT);
                yesButtonLayout.setGravity(Gravity.CENTER);
                yesButtonLayout.addView(yesButton, buttonWidth, buttonHeightInt);
                yesButton.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

                ButtonWithScaleAnimation noButton = new ButtonWithScaleAnimation(activity);
                noButton.setText(noMessage);
                noButton.setBackground(noButtonDrawable);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("************** NO CLICKED **************");
                        responded = true;
                        agreed = false;
                    }
                });
                noButton.setGravity(Gravity.CENTER);

                LinearLayout noButtonLayout = new LinearLayout(activity);
                noButtonLayout.setBackgroundColor(Color.TRANSPARENT);
                noButtonLayout.setGravity(Gravity.CENTER);
                noButtonLayout.addView(noButton, buttonWidth, buttonHeightInt);
                noButton.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);


                LinearLayout buttonLayout = new LinearLayout(activity);
                buttonLayout.setBackgroundColor(Color.TRANSPARENT);
                buttonLayout.setGravity(Gravity.CENTER);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                buttonLayout.addView(yesButtonLayout, (int)(popupWidth*0.5), (int)buttonHeight);
                buttonLayout.addView(noButtonLayout, (int)(popupWidth*0.5), (int)buttonHeight);

                //全体フレームのレイアウトを作成
                LinearLayout popupLayout = new LinearLayout(activity);
                popupLayout.setBackgroundColor(Color.TRANSPARENT);
                popupLayout.setOrientation(LinearLayout.VERTICAL);
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.addView(messageView, webViewWidth, webViewHeightInt);
                popupLayout.addView(buttonLayout, popupWidth, (int)buttonHeight);
                //Popup生成
                messagePopupWindow = new PopupWindow(activity);

                messagePopupWindow.setWidth(popupWidth);
                messagePopupWindow.setHeight(popupHeight);
                messagePopupWindow.setClippingEnabled(false);
                messagePopupWindow.setContentView(popupLayout);
                messagePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                messagePopupWindow.setAnimationStyle(R.style.popup_window);

                messagePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                messagePopupWindow.update();
                System.out.println(messagePopupWindow);
            }
        });
    }

    /**
     * Reports the yes choice only while showing is true, so the answer reads false once Dismiss's
     * runnable has run. In one-button windows it reflects whatever agreed held before, which is
     * false after any Dismiss.
     */
    public static boolean IsAgreed()
    {
        return (agreed&&showing);
    }

    /**
     * Turns true on the first button click and stays true until Dismiss resets it; the showing
     * check keeps it false once the popup is gone.
     */
    public static boolean IsResponded()
    {
        return (responded&&showing);
    }

    /**
     * isLoaded alone is set whenever a page finishes, whatever errors came before, so the
     * main-frame error flag must also be false for a successful load.
     */
    public static boolean IsSuccessLoad(){
        return isLoaded&&!isLoadError;
    }

    /**
     * Stays true from the Show call until Dismiss's UI-thread runnable finishes, which covers the
     * time before the popup is actually on screen.
     */
    public static boolean IsShowing() { return showing; }

    /**
     * Flags are reset on the calling thread, but showing is cleared only inside the posted
     * runnable. The popup is checked there too, after any Show runnable posted before it has
     * created it.
     */
    public static void Dismiss(Activity activity)
    {
        // Without a pending or visible popup this does nothing, so the answer flags are kept as
        // they are.
        if(!showing) return;
        agreed = false;
        responded=false;

        // The window is hidden in a posted task because the popup's views belong to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(messagePopupWindow!=null && messagePopupWindow.isShowing())
                {
                    messagePopupWindow.dismiss();
                }
                // Cleared whether or not a window was found and hidden, so a following Show call
                // is accepted either way.
                showing = false;
            }
        });
    }

    /**
     * Enables or greys out the stored yes button on the UI thread, and does nothing if no
     * Show2ButtonWindow has run. A disabled button fires no clicks, so neither responded nor
     * agreed can come from it until it is enabled again.
     */
    public static void SetActiveYesButton(Activity activity, boolean isActive)
    {
        if(waitYesButton!=null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isActive)
                    {
                        waitYesButton.setEnabled(true);
                        // A fully transparent tint drawn with SRC_OVER leaves the button image
                        // unchanged, which undoes the darkening applied in the disabled branch.
                        waitYesButton.setBackgroundTintList(ColorStateList.valueOf(Color.argb(0, 0, 0, 0)));
                        waitYesButton.setBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
                        waitYesButton.setTextColor(Color.WHITE);
                        Log.d("SetActiveYesButton", "有効にした");
                    }
                    else
                    {
                        waitYesButton.setEnabled(false);
                        // A half-opaque black tint drawn over the image with SRC_OVER darkens it,
                        // and the gray label completes the visibly disabled state.
                        waitYesButton.setBackgroundTintList(ColorStateList.valueOf(Color.argb(128, 0, 0, 0)));
                        waitYesButton.setBackgroundTintMode(PorterDuff.Mode.SRC_OVER);
                        waitYesButton.setTextColor(Color.GRAY);
                        Log.d("SetActiveYesButton", "無効にした");
                    }
                }
            });
        }
    }

    /**
     * Installed only by the URL windows. Its callbacks run on the UI thread and write the static
     * load flags that IsSuccessLoad reads from the caller's thread.
     */
    public static final class ViewClient extends WebViewClient {

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            // Only errors for the top-level document count; failures of images, scripts or other
            // subresources leave isLoadError unchanged.
            if (request.isForMainFrame()) {
                isLoadError = true;
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Set for any finished page without looking at errors; IsSuccessLoad combines it with
            // isLoadError to tell success apart.
            isLoaded=true;
        }

    }

}
