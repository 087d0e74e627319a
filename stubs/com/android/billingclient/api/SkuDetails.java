// Stand-in for Google Play Billing's SkuDetails: a product read from its JSON form (keys
// productId, price, price_amount_micros, freeTrialPeriod), as the billing library's constructor
// takes it. The billing stand-in offers the app's products in this form but sells none.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    // Empty when the product has no free trial.
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }
}
