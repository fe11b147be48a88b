/*
 * Stand-in for Play Billing (com.android.billingclient), client and store in one: see BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

// An item of the store's catalogue, read from its JSON.
public class SkuDetails {
    final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getPrice() {
        return json.optString("price");
    }
}
