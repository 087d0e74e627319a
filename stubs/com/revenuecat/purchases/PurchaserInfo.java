// Stand-in for RevenueCat's PurchaserInfo (4.x): no active subscription and no purchased SKU.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Set;

public class PurchaserInfo {

    public Set<String> getActiveSubscriptions() {
        return Collections.emptySet();
    }

    public Set<String> getAllPurchasedSkus() {
        return Collections.emptySet();
    }
}
