/*
 * Swaps the shared Purchases object, through reflection on its private sharedInstance field, for a
 * subclass whose getPurchaserInfo reports one active subscription, premium_annual. install must
 * run before the app asks for purchaser info, and the listener is called at once on the calling
 * thread.
 */
package com.velmerel;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

/**
 * Tests only: turns the billing stand-in to paid, so that the app reaches premium through its
 * own restore (BillingManager.checkPurchasedProducts).
 */
public final class PaidBilling extends Purchases {

    private PaidBilling() {
        super("test-user");
    }

    public static void install() {
        try {
            // The field is static, so set is given a null receiver.
            Field shared = Purchases.class.getDeclaredField("sharedInstance");
            shared.setAccessible(true);
            shared.set(null, new PaidBilling());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        listener.onReceived(new PurchaserInfo() {
            @Override
            public Set<String> getActiveSubscriptions() {
                return Collections.singleton("premium_annual");
            }
        });
    }
}
