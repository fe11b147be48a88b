/*
 * Stand-in for Play Billing (com.android.billingclient), client and store in one. The real library
 * needs the Play Store's billing service, which the host does not have. This store holds the one
 * subscription that the game sells and no purchases, so it answers unpaid; only a test adds a
 * purchase to heldPurchases. Results reach the listeners on the main thread, as from the library.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    // The store's catalogue, as the Play Console would list it.
    private static final String[] CATALOGUE = {
        "{\"productId\":\"item.subscription.liarprincess\",\"type\":\"subs\",\"price\":\"¥480\"}",
    };

    // The user's purchases by SKU type. Empty: the store answers unpaid.
    public static final Map<String, List<Purchase>> heldPurchases = new HashMap<>();

    // What the purchase screen ends with: the user backs out. A test may set another code.
    public static int purchaseScreenResponse = BillingResponseCode.USER_CANCELED;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String entry : CATALOGUE) {
            try {
                SkuDetails details = new SkuDetails(entry);
                if (details.json.getString("type").equals(params.type)
                        && params.skus.contains(details.json.getString("productId"))) {
                    found.add(details);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    // The purchase screen opens and ends with purchaseScreenResponse; no purchase is made here.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(purchaseScreenResponse), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(heldPurchases.getOrDefault(skuType, Collections.emptyList()));
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }
}
