// Stand-in for RevenueCat's Purchases (4.x): a billing stand-in that answers unpaid. Purchaser info
// and restores report nothing active or bought, offerings end in onError (nothing is for sale),
// and a purchase ends in onError with userCancelled false. Every answer is posted on the main
// looper. No key, user id or setting changes that.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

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
        mainHandler.post(() -> listener.onError(new PurchasesError("No offerings: the billing stand-in sells nothing")));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        mainHandler.post(() -> listener.onError(new PurchasesError("Purchase not completed: the billing stand-in sells nothing"), false));
    }
}
