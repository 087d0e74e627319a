// Stand-in for RevenueCat's Purchases (4.x): a billing stand-in that answers unpaid. Purchaser info
// and restores report nothing active or bought; the current offering lists the app's products
// (premium_annual with a 3-day trial, premium_monthly, premium_lifetime) with prices, but a purchase
// ends in onError with userCancelled false. Every answer is posted on the main looper. No key,
// user id or setting changes that.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONException;

import java.util.Arrays;
import java.util.UUID;

public class Purchases {

    private static Purchases sharedInstance;

    private final String appUserID;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Purchases(String appUserID) {
        this.appUserID = appUserID;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
    }

    // A null appUserID gets an anonymous id, as RevenueCat does.
    public static synchronized Purchases configure(Context context, String apiKey, String appUserID) {
        String userId = appUserID != null ? appUserID : "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");
        sharedInstance = new Purchases(userId);
        return sharedInstance;
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases.configure has not been called");
        }
        return sharedInstance;
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        mainHandler.post(() -> listener.onReceived(new PurchaserInfo()));
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        mainHandler.post(() -> listener.onReceived(new PurchaserInfo()));
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        Offering current = new Offering(Arrays.asList(product("premium_annual", "$29.99", 29990000L, "P3D"),
                product("premium_monthly", "$4.99", 4990000L, ""), product("premium_lifetime", "$59.99", 59990000L, "")));
        mainHandler.post(() -> listener.onReceived(new Offerings(current)));
    }

    private static Package product(String sku, String price, long micros, String trial) {
        try {
            return new Package(new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"" + price
                    + "\",\"price_amount_micros\":" + micros + ",\"freeTrialPeriod\":\"" + trial + "\"}"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        mainHandler.post(() -> listener.onError(new PurchasesError("Purchase not completed: the billing stand-in sells nothing"), false));
    }
}
